package com.weldazo.sdk.qplus.utils;

import android.view.View;

/**
 * Sizes of a view that is not laid out yet (measured without limits).
 */
public class ViewHelper {

	public static int getWidth(View view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	public static int getHeight(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	private static void measure(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
