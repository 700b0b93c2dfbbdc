package com.nornelix.tvpartner.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * State view laid over a list: loading (type 2) or network error (type 3). Starts in the
 * loading state; dismiss() hides it. The click listener set on it by callers retries.
 */
public class EmptyLayout extends LinearLayout {

	public static final int NETWORK_LOADING = 2;
	public static final int NETWORK_ERROR = 3;

	private ProgressBar mProgress;
	private TextView mText;

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		mProgress = new ProgressBar(context);
		mText = new TextView(context);
		addView(mProgress);
		addView(mText);
		setErrorType(NETWORK_LOADING);
	}

	public void setErrorType(int type) {
		setVisibility(View.VISIBLE);
		if (type == NETWORK_ERROR) {
			mProgress.setVisibility(View.GONE);
			mText.setText("网络错误");
		} else {
			mProgress.setVisibility(View.VISIBLE);
			mText.setText("加载中...");
		}
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
