/*
 * Hosts a portal page in a WebView and a video player that sits in a box over it, placed where the
 * page asks. Startup forces portrait and keeps the screen on, then builds the WebView, the menu
 * dialog, the toolbar grid and the network receiver. Only if the network check passes does it
 * configure the WebView and load the stored portal URL. The static play and stop methods work
 * through static fields and post numbered messages to a MainHandle, so layout, spinner, seek bar
 * and time labels change on the UI thread. onResume creates the MediaPlayer, the handler and the
 * surface callback that play needs, so play must come after onResume.
 */
package com.solvetra.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetra.receiver.MainReceiver;
import com.solvetra.receiver.MainReceiver.netEventHandler;
import com.solvetra.roundprogressbar.TasksCompletedView;
import com.solvetra.update.UpdateHandle;
import com.solvetra.update.UpdateThread;
import com.solvetra.util.Action;
import com.solvetra.util.Adapter;
import com.solvetra.util.EvmMedia;
import com.solvetra.util.Info;
import com.solvetra.util.Rect;
import com.solvetra.util.SharePreferenceUtil;
import com.solvetra.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class MainActivit extends Activity {

    /**
     * Created again in each onResume. It is released and set to null when the surface is destroyed
     * or in onDestroy, so every use has to allow for null.
     */
    private static MediaPlayer player = null;
    private static SurfaceView mediaSurfaceView = null;
    /**
     * A MainHandle created in onResume. All playback UI changes pass through it as message codes
     * 1000 to 1006.
     */
    private static Handler mediaHandler = null;
    /**
     * Set by the surface callback. play polls it before it attaches the display, because
     * setDisplay needs a live surface.
     */
    private static boolean bMediaSurfaceViewCreated = false;
    /* 网络状态变化 */
    private static MainReceiver mainReceiver = null;
    /**
     * Gates the seek-bar update loop. onPrepared sets it, while stop and a null player in message
     * 1006 clear it, which ends the repost chain in upDateSeekBar.
     */
    private static boolean flag = true;
    /**
     * A new upDateSeekBar is made on each surfaceCreated. It is started once a prepared stream
     * reports a positive duration.
     */
    private static upDateSeekBar update;
    private static int testPosition = 0;
    /**
     * The last rectangle and URL handed to play.
     */
    private static Rect testrect;
    private static String testurl;
    static boolean errorflag = false;
    /* 媒体 */
    private RelativeLayout zb_btm, rel;
    private TextView tv_startTime, tv_endTime;
    private ImageButton quanping, xiaoping, issrt;
    private ProgressBar progress_bar;
    private SeekBar seekbar;
    /**
     * Pixel position and size of the player box, set from the page's Rect in message 1000. Reused
     * when the screen returns to portrait.
     */
    private int x, y, w, h;
    private WebView myweb = null;
    /**
     * The current portal address. Its host also decides which links stay inside the WebView.
     */
    private String url = null;
    private SharePreferenceUtil ShareUtil = null;
    /* 进度条 */
    private TasksCompletedView mRoundProgressBar1 = null;
    /* GridView */
    private AlertDialog menuDialog = null;
    private GridView menuGrid = null;
    private GridView toolbarGrid = null;
    private View menuView = null;
    private AlertDialog.Builder AdBuilder = null;

    /* Web解释 */
    private WebSettings ws = null;

    /* 更新 */
    private Handler updateHandler = null;
    private UpdateThread updateThread = null;
    private int position = 0;

    /* 屏幕 */

    private PowerManager powerManager = null;
    /**
     * Acquired in onResume and released in onPause, so each resume cycle pairs one acquire with
     * one release.
     */
    private WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持常亮
        setContentView(R.layout.activity_mai);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only creates the lock; onResume acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");// 获取唤醒锁

        // initView must run first, because initWeb and initLoadUrl use myweb and the progress view
        // that it looks up.
        initView();
        initNetwork();

    }

    /**
     * When the network check fails, the WebView is never configured or loaded, and the only way
     * forward is the exit dialog.
     */
    private void initNetwork() {
        if (!Util.getUtilInstance().checkNetworkState(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("对不起，网络未连接");
            // With cancel disabled, the back key cannot dismiss the dialog, so the exit button is
            // the only way out.
            builder.setCancelable(false);
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MainActivit.this.finish();

                        }
                    });
            builder.create().show();

        } else {
            setListener();
            initWeb();
            initLoadUrl();
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // UpdateThread runs on a new thread and reports through an UpdateHandle bound to this
        // activity.
        updateHandler = new UpdateHandle(this);
        updateThread = new UpdateThread(updateHandler);
        new Thread(updateThread).start();
    }

    private void initLoadUrl() {
        url = "http://10.236.20.6/Phone/index.html?exitType=EVMEXIT";
        ShareUtil = new SharePreferenceUtil(getApplicationContext(), "user");
        // An empty stored value means first run, so the default is saved. Otherwise the stored
        // value wins. After a user saves a new address through menu item 0, the next launch loads
        // that address.
        if (ShareUtil.getStringValue("url").length() == 0) {
            ShareUtil.setStringValue("url", url);
        } else {
            url = ShareUtil.getStringValue("url");
        }
        // Requires myweb from initView and the settings and clients from initWeb.
        myweb.loadUrl(url);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWeb() {
        myweb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ws = myweb.getSettings();
        ws.setJavaScriptEnabled(true);// 支持javascript
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        ws.setAllowFileAccess(false);
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        // Images stay blocked until onPageFinished unblocks them. Nothing blocks them again, so
        // later pages load images at once.
        ws.setBlockNetworkImage(true);// 先不加载图片
        EvmMedia EVM = new EvmMedia(this);
        // The same EvmMedia instance is registered under two names, so page script can call either
        // name.
        myweb.addJavascriptInterface(EVM, "EVM");
        myweb.addJavascriptInterface(EVM, "media");
        myweb.setWebViewClient(new WebViewClient() {

            // Compares the link's host with the host of the url field, not with the page being
            // shown. With the portal on host A, a link to A/page2 loads here and any other host
            // goes to ACTION_VIEW. If the portal URL has no host, every link goes out. Returning
            // true in both cases stops the WebView from also handling the link itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 门户主机内的网页留在本页（带 EVM/media 接口），其他网址交给浏览器
                String host = Uri.parse(MainActivit.this.url).getHost();
                if (host != null && host.equals(Uri.parse(url).getHost())) {
                    myweb.loadUrl(url);
                } else {
                    try {
                        // If no app accepts the intent, the exception is printed and the link is
                        // dropped.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("onPageStarted：", "开始");
                // The round progress view shows for each page load and hides again in
                // onPageFinished.
                mRoundProgressBar1.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("onPageFinished：", "结束");
                mRoundProgressBar1.setVisibility(View.GONE);
                ws.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Shows the WebView's error text and code as a short toast.
                Toast.makeText(MainActivit.this, description + " 错误代码：" + errorCode, Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        myweb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.e("进度：", progress + "%");
                // Progress runs from 0 to 100 and goes straight to the round progress view.
                mRoundProgressBar1.setProgress(progress);
                super.onProgressChanged(view, progress);
            }
        });
    }

    private void initView() {
        myweb = (WebView) findViewById(R.id.myweb);

        mRoundProgressBar1 = (TasksCompletedView) findViewById(R.id.tasks_view);

        // The menu dialog and its grid are built once here and reused by onMenuOpened and toolbar
        // item 2.
        menuView = View.inflate(this, R.layout.gridview_menu, null);
        AdBuilder = new AlertDialog.Builder(this);
        menuDialog = AdBuilder.create();
        menuDialog.setView(menuView);

        // 菜单
        Adapter MenuGridAdapter = new Adapter(this, getData(Action.Menu.menu_name_array, Action.Menu.menu_image_array));
        menuGrid = (GridView) menuView.findViewById(R.id.gridview);
        menuGrid.setAdapter(MenuGridAdapter);
        menuGrid.setOnItemClickListener(menuGridListener);

        // 底部菜单
        Adapter adapter = new Adapter(this, getData(Action.Menu.menu_toolbar_name_array,
                Action.Menu.menu_toolbar_image_array));
        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        toolbarGrid.setBackgroundResource(R.drawable.channelgallery_bg);
        // Five columns for the bottom toolbar. Its positions are handled in toolbarGridListener.
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setVerticalSpacing(10);
        toolbarGrid.setHorizontalSpacing(10);
        toolbarGrid.setAdapter(adapter);
        toolbarGrid.setOnItemClickListener(toolbarGridListener);

        /* 监听网络状态 */
        mainReceiver = MainReceiver.getInstance(this);
        // The connectivity callback is empty, so network changes after startup do not affect the
        // page.
        mainReceiver.addCallback(new netEventHandler() {

            @Override
            public void onNetChange(boolean State) {

            }
        });
        // Listens for connectivity broadcasts through the shared MainReceiver instance.
        mainReceiver.addFilterAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mainReceiver.startReceive();

    }

    private void setListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock acquired in onResume.
        wakeLock.release();
        myweb.onPause();
        myweb.pauseTimers();
        try {
            // Asks the page's own stop function to halt its media. Exceptions are printed and
            // ignored, so cleanup continues.
            myweb.loadUrl("javascript:stop()");
        } catch (Exception e) {
            e.printStackTrace();
        }
        myweb.clearCache(true);
        Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
        // Finishing on pause means leaving the screen always ends the activity, so onDestroy
        // follows.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("keyCode:" + keyCode);
        // The back key first takes landscape back to portrait and consumes the key. Next it steps
        // back in WebView history. When there is no history left, it clears the cache and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                String currentUrl = myweb.getUrl();
                if (myweb != null && myweb.canGoBack()) {
                    // Stops the player before going back, so video from the current page does not
                    // keep running over the previous one.
                    stop();// 当返回键被按下
                    goBack();
                    return true;
                } else {
                    // 如果找到参数EVMEXIT 则直接退出程序
                    if (currentUrl.indexOf("EVMEXIT") != -1) {
                        myweb.clearCache(true);
                        finish();
                    }
                    // 暂时也直接退出程序
                    else {
                        myweb.clearCache(true);
                        finish();
                    }
                }
            }
        }
        // Other keys, and back after finish, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        System.out.println("-------in--------onResume------");
        // Paired with the release in onPause.
        wakeLock.acquire();
        // 媒体播放
        mediaHandler = new MainHandle();
        player = new MediaPlayer();

        mediaSurfaceView = (SurfaceView) findViewById(R.id.meidaSurfaceview);
        // 获取对象
        quanping = (ImageButton) findViewById(R.id.zb_quanping);
        xiaoping = (ImageButton) findViewById(R.id.zb_xiaoping);
        issrt = (ImageButton) findViewById(R.id.zb_issrt);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        seekbar = (SeekBar) findViewById(R.id.zb_seekbar);
        // 设置监听
        quanping.setOnClickListener(listener);
        xiaoping.setOnClickListener(listener);
        issrt.setOnClickListener(listener);
        mediaSurfaceView.setOnClickListener(listener);
        // 初始化播放界面
        rel = (RelativeLayout) findViewById(R.id.rel);
        zb_btm = (RelativeLayout) findViewById(R.id.zb_btm);
        // 播放时间
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);

        // Only the end of a drag changes the playback position; see surfaceSeekBar.
        seekbar.setOnSeekBarChangeListener(new surfaceSeekBar());

        mediaSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                System.out.println("Media surface destory!");
                // Clearing the flag and releasing the player here means later stop or play calls
                // skip their player work until the next onResume.
                bMediaSurfaceViewCreated = false;
                if (player != null) {
                    player.release();
                    player = null;
                }

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                System.out.println("mediaSurfaceView surfaceCreated");
                bMediaSurfaceViewCreated = true;
                // Each new surface gets its own update runnable, which onPrepared later starts.
                update = new upDateSeekBar();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                System.out.println("Media surfaceChanged" + " format=" + format + ", width=" + width + ", height="
                        + height);
            }
        });
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the WebView cache, then releases the player if the surface callback has not
        // already done so.
        myweb.clearCache(true);
        if (myweb != null) {
            myweb.removeAllViews();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        // Dismisses the menu dialog and unregisters the network receiver before the activity goes
        // away.
        menuDialog.dismiss();
        unregisterReceiver(mainReceiver);
        Log.e("程序退出:", "------- 已经退出-----");
        super.onDestroy();
    }

    /** 后退 */
    private void goBack() {
        // Does nothing when there is no history, so the toolbar back button is harmless on the
        // first page.
        if (myweb != null && myweb.canGoBack()) {
            myweb.goBack();
        }
    }

    /** 前进 */
    private void goForward() {
        if (myweb != null && myweb.canGoForward()) {
            myweb.goForward();
        }
    }

    /* 菜单的创建 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single placeholder item exists only so the menu key reaches onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menuDialog == null) {
            // Shows the grid dialog in place of the system menu; returning false keeps the system
            // menu hidden.
            menuDialog = new AlertDialog.Builder(this).setView(menuView).show();
        } else {
            menuDialog.show();
        }
        return false; // 返回为true 则显示系统menu
    }

    /* 菜单列表 */
    private ArrayList<Info> getData(String[] menuNameArray, int[] imageResourceArray) {
        ArrayList<Info> infolist = new ArrayList<Info>();
        for (int i = 0, length = menuNameArray.length; i < length; i++) {
            Info info = new Info();
            info.setIcon(getResources().getDrawable(imageResourceArray[i]));
            info.setTitle(menuNameArray[i]);
            infolist.add(info);
        }
        return infolist;
    }

    /* 菜单事件 */
    private OnItemClickListener menuGridListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 edits the portal URL, 1 reloads, 2 clears the cache and leaves the menu
            // open, and 7 finishes. Every other position does nothing.
            switch (position) {
                case 0:
                    // The field starts with the current URL. Confirming saves it to preferences
                    // before loading, so it survives restarts.
                    final EditText newUrlEditText = new EditText(MainActivit.this);
                    newUrlEditText.setText(MainActivit.this.url);

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivit.this);
                    builder.setTitle("请输入新的url:");
                    builder.setView(newUrlEditText);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivit.this.url = newUrlEditText.getText().toString();
                                    MainActivit.this.ShareUtil.setStringValue("url", MainActivit.this.url);
                                    MainActivit.this.myweb.loadUrl(MainActivit.this.url);

                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                    // The menu closes while the URL dialog stays open on top.
                    menuDialog.dismiss();
                    break;
                case 1:
                    myweb.reload();
                    menuDialog.dismiss();
                    break;
                case 2:
                    myweb.clearCache(true);
                    Toast.makeText(MainActivit.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /* 底部工具栏监听事件 */
    private OnItemClickListener toolbarGridListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 clears the cache and exits, 1 goes back, 2 opens the menu and 3 goes
            // forward. Every other position does nothing.
            switch (position) {
                case 0:
                    myweb.clearCache(true);
                    finish();
                    break;
                case 1:
                    goBack();
                    break;
                case 2:
                    menuDialog.show();
                    break;
                case 3:
                    goForward();
                    break;
                default:
                    break;
            }
        }
    };

    /* android 跳转到指定应用 */
    public void startApp(String packagename) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packagename);
            // 非阻塞方式跳转到另一个应用程序
            startActivity(intent);
            Toast.makeText(MainActivit.this, "应用启动", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(MainActivit.this, "启动失败", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the "user" preferences. ShareUtil exists only after initLoadUrl, which runs only when
     * the network check passed.
     */
    public String getStringValue(String key) {
        return ShareUtil.getStringValue(key);
    }

    /**
     * Writes to the same "user" preferences as getStringValue, with the same precondition.
     */
    public void setStringValue(String key, String value) {
        ShareUtil.setStringValue(key, value);
    }

    // ----------------------------------------- 媒体 -----------------------------------------
    public static void stop() {
        if (player != null) {
            mediaHandler.sendEmptyMessage(1001);
            flag = false;
            player.stop();
            player.reset();
            System.out.println("-------------------stop:");
        }

    }

    /**
     * Posts 1000 first, so the box is placed and the spinner shown while the stream prepares. It
     * then waits for the surface, sets the source with looping, attaches the display, adds
     * listeners and prepares asynchronously. Any exception is printed and swallowed, which leaves
     * the spinner from 1000 showing.
     */
    public static void play(String url, Rect rect) {

        testrect = rect;
        testurl = url;
        Message msg = new Message();
        msg.what = 1000;
        msg.obj = rect;

        mediaHandler.sendMessage(msg);

        try {
            if (player != null) {

                // 等待播放界面创建完成
                while (!bMediaSurfaceViewCreated) {
                    Thread.sleep(100);
                }
                player.reset();
                player.setDataSource(url);
                player.setLooping(true);
                player.setDisplay(mediaSurfaceView.getHolder());
                // Once prepared, it sets flag, posts 1002 to hide the spinner and show the
                // duration, and then starts playback. A non-positive duration, as for a stream of
                // unknown length, skips the update loop. That also keeps message 1006 from
                // dividing by a zero duration.
                player.setOnPreparedListener(new OnPreparedListener() { // 当网络视频准备好的时候是可以播放了，所以在这进行播放
                            @Override
                            public void onPrepared(MediaPlayer arg0) {

                                flag = true;
                                Message msg = new Message();
                                msg.what = 1002;
                                mediaHandler.sendMessage(msg);
                                player.start();
                                int mMax = player.getDuration();
                                System.out.println("mMax:" + mMax);
                                System.out.println("缓存ok！");
                                if (mMax > 0) {
                                    // The new thread runs the first tick only. Later ticks are
                                    // posted through mediaHandler and run on the UI thread.
                                    new Thread(update).start();
                                }

                            }
                        });
                // An error shows the spinner through 1005. Returning false lets MediaPlayer go on
                // to call the completion listener.
                player.setOnErrorListener(new OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                        System.out.println("--xyz----Errorlistener");
                        System.out.println("--xyz---arg1:" + arg1);
                        System.out.println("--xyz---arg2:" + arg2);
                        Message msg = new Message();
                        msg.what = 1005;
                        mediaHandler.sendMessage(msg);
                        return false;
                    }
                });

                player.setOnInfoListener(new OnInfoListener() {

                    @Override
                    public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {

                        Message msg = new Message();
                        // Buffering start and end toggle the spinner through 1003 and 1004. Other
                        // info codes are only logged.
                        switch (arg1) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                msg.what = 1003;
                                mediaHandler.sendMessage(msg);
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                msg.what = 1004;
                                mediaHandler.sendMessage(msg);
                                break;
                        }

                        System.out.println("arg1:" + arg1);
                        return false;
                    }

                });
                player.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        Message msg = new Message();
                        // No handler case matches 1007, so it reaches the default branch and
                        // changes nothing.
                        msg.what = 1007;
                        mediaHandler.sendMessage(msg);
                    }
                });
                player.prepareAsync();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The play/pause button toggles playback and swaps its icon. The full-screen button
            // asks for landscape, the shrink button asks for portrait, and a tap on the video
            // shows or hides the bottom bar.
            if (v.getId() == R.id.zb_issrt) {
                if (player.isPlaying()) {
                    player.pause();
                    issrt.setBackgroundResource(R.drawable.zanting);
                } else {
                    player.start();
                    issrt.setBackgroundResource(R.drawable.bofang);
                }
            } else if (v.getId() == R.id.zb_quanping) {
                if (MainActivit.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    MainActivit.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            if (v.getId() == R.id.zb_xiaoping) {
                if (MainActivit.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    MainActivit.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            if (v.getId() == R.id.meidaSurfaceview) {
                if (zb_btm.getVisibility() == View.VISIBLE) {
                    zb_btm.setVisibility(View.GONE);
                } else {
                    zb_btm.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Reads the orientation from the current resources, not from newConfig. Landscape hides
        // the toolbar and the full-screen button and stretches the box and surface to the display:
        // a 1920x1080 display gives both a fixed size of 1920x1080.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            toolbarGrid.setVisibility(View.GONE);
            quanping.setVisibility(View.GONE);
            xiaoping.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            int mSurfaceViewWidth = 0;
            int mSurfaceViewHeight = 0;
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mSurfaceViewWidth = dm.widthPixels;
            mSurfaceViewHeight = dm.heightPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            lp.width = mSurfaceViewWidth;
            lp.height = mSurfaceViewHeight;
            rel.setLayoutParams(lp);
            mediaSurfaceView.getHolder().setFixedSize(mSurfaceViewWidth, mSurfaceViewHeight);

        }

        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            xiaoping.setVisibility(View.GONE);
            quanping.setVisibility(View.VISIBLE);
            toolbarGrid.setVisibility(View.VISIBLE);

            // Portrait restores the box from x, y, w and h. If play has not run yet, these are all
            // zero and the box has zero size.
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(w, h);
            layoutParam.setMargins(x, y, 0, 0);
            rel.setLayoutParams(layoutParam);
            mediaSurfaceView.getHolder().setFixedSize(w, h);
        }
        super.onConfigurationChanged(newConfig);

    }

    private final class surfaceSeekBar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0)
        {
            // Maps the bar position to milliseconds. Progress 250 of max 1000 on a 120000 ms
            // stream gives 250*120000/1000 = 30000 ms. Multiplying first keeps integer division
            // from rounding the ratio to zero.
            int value = seekbar.getProgress() * player.getDuration() / seekbar.getMax();
            player.seekTo(value);
        }
    }

    /**
     * Each run posts 1006 and re-posts itself one second later while flag is true. Once stop
     * clears flag, the chain ends at the next run.
     */
    class upDateSeekBar implements Runnable {

        @Override
        public void run()
        {

            if (flag) {
                Message msg = new Message();
                msg.what = 1006;
                mediaHandler.sendMessage(msg);
                mediaHandler.postDelayed(update, 1000);
            }

        }
    }

    /* 内部Handler，处理媒体播放界面的消息 */
    private class MainHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {

            System.out.println("msg.what = " + msg.what);

            switch (msg.what) {
                case 1000: {
                    // handler mediaSurfaceView.visible = true
                    System.out.println("------evm-----------1000---");

                    Rect rect = (Rect) msg.obj;
                    // Each Rect field goes through Util.dip2px, and the results are kept for the
                    // portrait restore in onConfigurationChanged.
                    x = Util.dip2px(getApplicationContext(), rect.x);
                    y = Util.dip2px(getApplicationContext(), rect.y);
                    w = Util.dip2px(getApplicationContext(), rect.w);
                    h = Util.dip2px(getApplicationContext(), rect.h);
                    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(w, h);
                    layoutParam.setMargins(x, y, 0, 0);
                    rel.setLayoutParams(layoutParam);
                    rel.setVisibility(View.VISIBLE);
                    mediaSurfaceView.setBackgroundColor(Color.BLACK);
                    progress_bar.setVisibility(View.VISIBLE);
                    tv_startTime.setText("00:00:00");
                    tv_endTime.setText("00:00:00");
                    break;
                }
                case 1001:
                    // handler mediaSurfaceView.visible = false
                    System.out.println("------evm-----------1001---");
                    rel.setVisibility(View.GONE);
                    // Besides hiding the box, this shrinks the surface to a 1x1 layout and resets
                    // the seek bar and end label.
                    mediaSurfaceView.layout(0, 0, 1, 1);
                    mediaSurfaceView.setBackgroundColor(Color.BLACK);
                    seekbar.setProgress(0);
                    tv_endTime.setText("00:00:00");

                    tv_endTime.setText("00:00:00");

                    break;
                case 1002: {
                    progress_bar.setVisibility(View.GONE);
                    issrt.setBackgroundResource(R.drawable.bofang);
                    mediaSurfaceView.setBackgroundColor(Color.TRANSPARENT);

                    // Formats the duration in milliseconds as HH:mm:ss in GMT, so no zone offset
                    // is added: 3725000 ms shows 01:02:05.
                    int DurationTime = player.getDuration();
                    System.out.println("DurationTime:" + DurationTime);
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");// 初始化Formatter的转换格式。
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    String endTime = formatter.format(DurationTime);
                    tv_endTime.setText(endTime);
                    break;
                }
                case 1003:
                    progress_bar.setVisibility(View.VISIBLE);
                    break;
                case 1004:
                    progress_bar.setVisibility(View.GONE);
                    break;
                case 1005:
                    progress_bar.setVisibility(View.VISIBLE);
                    break;
                case 1006:
                    // A null player means the surface was destroyed. Clearing flag stops the
                    // update runnable from posting again.
                    if (player == null) {
                        flag = false;
                        break;
                    } else if (flag && rel.getVisibility() == View.VISIBLE) {
                        if (player.isPlaying()) {
                            flag = true;
                            int position = player.getCurrentPosition();
                            int mMax = player.getDuration();
                            int sMax = seekbar.getMax();
                            // Scales the position to the bar's range: 30000 ms of 120000 with max
                            // 100 gives 25. Multiplying first avoids integer division to zero.
                            seekbar.setProgress(position * sMax / mMax);
                            System.out.println("position:" + position);
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");// 初始化Formatter的转换格式。
                            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                            String curTime = formatter.format(position);
                            tv_startTime.setText(curTime);
                        }
                        break;
                    } else {
                        // When flag is false or the box is hidden, the tick returns without
                        // reaching super.handleMessage.
                        return;
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

}
