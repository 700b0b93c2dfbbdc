package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The SDK's files live in the app's external files directory.
 */
public class FileUtil {

	private static String appPath;

	public static void initAppLibPath(Context ctx) {
		appPath = ctx.getExternalFilesDir(null) + "/";
	}

	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Ends with a separator: photos taken for the chat go here. */
	public static String getAppFIlePath() {
		return appPath + "image/";
	}

	public static File getCfgFile() {
		return new File(appPath + "cs.cfg");
	}

	public static String getCacheDir() {
		return appPath + "cache";
	}
}
