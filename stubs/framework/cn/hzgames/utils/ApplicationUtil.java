// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ApplicationUtil {
	/** Date fields come as epoch milliseconds or "yyyy-MM-dd HH:mm:ss". */
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
				@Override
				public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
					if (json.getAsJsonPrimitive().isNumber()) {
						return new Date(json.getAsLong());
					}
					try {
						return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getAsString());
					} catch (ParseException e) {
						// Any other text gets Gson's own date parsing (ISO 8601 among others).
						return new Gson().fromJson(json, Date.class);
					}
				}
			}).create();

	private ApplicationUtil() {
	}

	public static <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	public static boolean isApplicationAvailable(Context context, String packageName) {
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void launchApp(Context context, String packageName) {
		context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
	}

	/** Asks the system installer to install apk. */
	public static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The app's own versionCode. */
	public static int getApplicationVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** chmod mode path. */
	public static void setPermission(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] {"chmod", mode, path}).waitFor();
		} catch (IOException | InterruptedException e) {
			KJLoger.log("ApplicationUtil", "chmod " + mode + " " + path + " failed: " + e);
		}
	}

	/** An epoch-millisecond time as "yyyy-MM-dd HH:mm". */
	public static String simpleDateFormat(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
