package com.nornelix.tvpartner.common.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves to the next page every interval ms once startAutoScroll() is called,
 * going back to the first page after the last.
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll() {
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, mInterval);
	}
}
