/*
 * Hands a photo and some text to the installed Weibo app through an explicit ACTION_SEND intent.
 * sharePhotoTextToSina first checks that the app is installed and that the photo file exists; if
 * either check fails, it shows a toast and stops. Only then does it start the app's compose
 * screen. Two compose activity names are kept because startIntent targets one exact component: if
 * the first can't be started, the second is tried.
 */
package com.nornelix.tvpartner.module.personal.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class SinaWeiBoShareUtil {

    private static final String mPackageName = "com.sina.weibo";
    private static final String mActivityNameOne = "com.sina.weibo.EditActivity";
    private static final String mActivityNameTwo = "com.sina.weibo.composerinde.ComposerDispatchActivity";
    private static Boolean isOver = false;

    /**
     * open sina weibo application to share photo and text
     *
     * @param context
     * @param shareText
     * @param SharePhotoPath
     */
    public static void sharePhotoTextToSina(Context context, String shareText,
                                            String SharePhotoPath) {

        if (!SinaWeiBoShareUtil.isInstalled(context, mPackageName)) {
            Toast.makeText(context, "新浪微博没有安装！", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(SharePhotoPath);
        if (!file.exists()) {
            Toast.makeText(context, "文件不存在 path = " + SharePhotoPath, Toast.LENGTH_LONG).show();
            return;
        }
        // startActivity throws when the named component isn't present, for example
        // ActivityNotFoundException, and that moves control to the second activity name. An
        // exception from the second attempt is not caught here.
        try {
            startIntent(context,shareText,file,mActivityNameOne);
        } catch (Exception e) {
            startIntent(context,shareText,file,mActivityNameTwo);
        }
    }
    private static void startIntent(Context context,String text ,File path,String Activity){
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(mPackageName,Activity);
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(path));
        context.startActivity(intent);
    }

    // returns true if the package is installed
    private static boolean isInstalled(Context context, String packageName) {
        boolean ret = false;
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for basic package info only. A missing package throws
            // NameNotFoundException, which leaves ret false.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
