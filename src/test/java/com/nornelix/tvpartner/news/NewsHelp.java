package com.nornelix.tvpartner.news;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

final class NewsHelp {
	/** A finger tap (views bound with touch=true act on finger-up). */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Sends HTTP through a dead proxy (the network is down) while on is true. */
	static void networkDown(boolean on) {
		if (on) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "9");
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
