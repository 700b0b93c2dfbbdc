// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.utils;

import android.util.Log;

public final class KJLoger {

	private KJLoger() {
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String msg) {
		Log.d("debug", msg);
	}
}
