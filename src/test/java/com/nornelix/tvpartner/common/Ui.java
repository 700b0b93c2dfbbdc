package com.nornelix.tvpartner.common;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** What a person does: a tap, or a network that is down. */
public final class Ui {

	/** A finger tap (views bound with touch=true act on finger-up). */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		Wait.idle();
	}

	/** Sends HTTP through a dead proxy (the network is down) while on is true. */
	public static void networkDown(boolean on) {
		if (on) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "9");
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
