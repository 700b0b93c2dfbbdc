/*
 * Runs game APK downloads through the shared AsyncHttp file downloader and passes each task's
 * events to every registered listener. setContext must be called once before getInstance; it
 * stores the context and builds the single instance. addRequest writes each game to the downloads
 * folder under the app files dir as "<id>.apk" and stores the task's controller. As the downloader
 * reports progress, it records the fraction, the downloaded bytes and the total size for that
 * game, and a successful download starts the APK installer. Every per-game map is keyed by Game,
 * whose equality depends only on id.
 */
package com.nornelix.tvpartner.module.game.util;

import android.content.Context;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.http.volley.request.StringRequest;
import cn.hzgames.http.volley.toolbox.FileDownloader;
import cn.hzgames.utils.ApplicationUtil;

import com.nornelix.tvpartner.module.game.entry.Game;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏下载器
 */
public final class GameDownloader {

    /**
     * Used to build file paths and to launch the installer; it is set once by setContext.
     */
    private static Context msContext;
    private static GameDownloader msInstance;

    /**
     * Holds active tasks by game. Entries leave this map and mDownloadProgress on error, on finish
     * or through remove, while mDownloaded and mTotalSize keep their last values.
     */
    private Map<Game, FileDownloader.DownloadController> mDownloadCtrl = new HashMap<>();
    private Map<Game, Float> mDownloadProgress = new HashMap<>();
    private Map<Game, Long> mDownloaded = new HashMap<>();
    private Map<Game, Long> mTotalSize = new HashMap<>();
    private List<Listener> mListeners = new ArrayList<>();
    private FileDownloader mDownloader;

    public interface Listener {

        void onSuccess(Game tGameObj);

        void onError(Game tGameObj);

        void onFinish(Game tGameObj);

        void onProgressChanged(Game tGameObj, float tProgress);
    }

    /**
     * 设置应用上下文
     *
     * @param tContext Context
     */
    public static synchronized void setContext(Context tContext) {
        // A second call throws, so the context and the instance cannot change once created.
        if (msInstance != null)
            throw new IllegalStateException("Context class was " + msContext
                    + " but is trying to be set to " + tContext);
        msContext = tContext;
        msInstance = new GameDownloader(msContext);
    }

    /**
     * 获得对象实例
     *
     * @return GameDownloader
     */
    public static synchronized GameDownloader getInstance() {
        if (msInstance == null)
            throw new IllegalStateException("Call setContext(Context) to create LocationApi instance first!!!");
        return msInstance;
    }

    /**
     * 添加下载请求
     *
     * @param tGameObj Game
     */
    public void addRequest(final Game tGameObj) {
        // The downloads directory is created on demand if it is missing.
        File tPath = new File(msContext.getFilesDir().getAbsolutePath() + "/downloads");
        if (!tPath.exists()) {
            tPath.mkdirs();
        }
        String tFilePath = msContext.getFilesDir().getAbsolutePath() + "/downloads/" + tGameObj.id + ".apk";

        // A leftover tmp file for this game's target path is deleted before the new task is added.
        File tFile = new File(tFilePath + ".tmp");
        if (tFile.exists())
            tFile.delete();

        final File apkFile = new File(tFilePath);
        // Registers the task with the shared downloader under the final APK path. The returned
        // controller is stored under the game after the callbacks are set up.
        FileDownloader.DownloadController tDownloadCtrl = mDownloader.add(tFilePath, tGameObj.url,
                new cn.hzgames.http.volley.Listener<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                // Listeners hear of success before the installer is started for the finished file.
                for (Listener listener : mListeners)
                    listener.onSuccess(tGameObj);
                ApplicationUtil.installApk(msContext, apkFile);
            }

            @Override
            public void onError(VolleyError error) {
                for (Listener listener : mListeners)
                    listener.onError(tGameObj);
                // After an error the game no longer counts as active, so getProgress returns 0 for
                // it.
                mDownloadCtrl.remove(tGameObj);
                mDownloadProgress.remove(tGameObj);
            }

            @Override
            public void onFinish() {
                // Listeners get onFinish, the task leaves the controller and progress maps, and a
                // GET request (method 0) built from the game id is queued.
                for (Listener listener : mListeners)
                    listener.onFinish(tGameObj);
                mDownloadCtrl.remove(tGameObj);
                mDownloadProgress.remove(tGameObj);
                String tUrl = "http://tvguide.example:8080/api/game" + tGameObj.id;
                AsyncHttp.getInstance().addRequest(new StringRequest(0, tUrl,
                        new cn.hzgames.http.volley.Listener<String>() {

                            @Override
                            public void onSuccess(String response) {

                            }
                        }));
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                // Progress is a fraction from 0 to 1, not a percentage; 512 of 2048 bytes gives
                // 0.25. A reported size of 0 yields 0 instead of dividing by zero.
                float progress = fileSize == 0 ? 0 : ((float) downloadedSize / fileSize);
                mDownloadProgress.put(tGameObj, progress);
                mDownloaded.put(tGameObj, downloadedSize);
                mTotalSize.put(tGameObj, fileSize);
                for (Listener listener : mListeners)
                    listener.onProgressChanged(tGameObj, progress);
            }
        });

        mDownloadCtrl.put(tGameObj, tDownloadCtrl);
    }

    /**
     * 添加监听器
     *
     * @param tListener Listener
     */
    public void addListener(Listener tListener) {
        mListeners.add(tListener);
    }

    /**
     * 移除监听器
     *
     * @param tListener Listener
     */
    public void removeListener(Listener tListener) {
        mListeners.remove(tListener);
    }

    /**
     * 移除下载任务
     *
     * @param tGameObj Game
     */
    public void remove(Game tGameObj) {
        // Drops only the controller and progress entries and makes no call on the controller
        // itself. The byte counts remain.
        mDownloadCtrl.remove(tGameObj);
        mDownloadProgress.remove(tGameObj);
    }

    /**
     * 获得下载进度
     *
     * @param tGameObj Game
     * @return float
     */
    public float getProgress(Game tGameObj) {

        Float progress = mDownloadProgress.get(tGameObj);
        // A game that was never added, or was already removed, reads as 0.
        return null == progress ? 0 : progress;
    }

    /**
     * 获得已下载的大小
     *
     * @param tGameObj Game
     * @return long
     */
    public long getDownloaded(Game tGameObj) {

        Long downloaded = mDownloaded.get(tGameObj);
        return null == downloaded ? 0 : downloaded;
    }

    /**
     * 获得文件总大小
     *
     * @param tGameObj Game
     * @return long
     */
    public long getTotalSize(Game tGameObj) {

        Long size = mTotalSize.get(tGameObj);
        return null == size ? 0 : size;
    }

    /**
     *  获取下载装态Map
     */
    public Map<Game, FileDownloader.DownloadController> getDownloads(){
        // Returns the live map itself, so callers see later changes, and any edit they make
        // changes the downloader's state.
        return this.mDownloadCtrl;
    }

    private GameDownloader(Context tContext) {
        // The downloader is taken from AsyncHttp, which must therefore be ready when setContext
        // runs.
        mDownloader = AsyncHttp.getInstance().getDownloader();
    }
}
