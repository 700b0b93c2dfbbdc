/*
 * Builds one TextView tab per page of the ViewPager's adapter in a horizontal strip and keeps the
 * selected tab in step with the pager. setViewPager must come before setCurrentItem or
 * notifyDataSetChanged, because both use mViewPager. It moves this indicator's page-change
 * registration from any earlier pager to the new one and builds the tabs. Page events are passed
 * on to the listener from setOnPageChangeListener, after the tab is updated.
 */
package com.nornelix.tvpartner.common.ui.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip with one tab per page title of the pager's adapter. A tap selects the page and
 * the selected tab follows the pager.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fills the viewport so that, together with the weight of 1 given to each tab, a few tabs
		// stretch across the full width.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager != null) {
			// Unregisters from the old pager so its page changes no longer move these tabs.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The tab is also marked here, not only in onPageSelected, so it is shown as selected even
		// when the pager reports no change.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds every tab from scratch; call again after the adapter's pages change.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		// ColorStateList uses the first state set that matches, so the selected entry comes first
		// and the empty set catches every other tab.
		ColorStateList colors = new ColorStateList(
				new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { 0xFF2A8CE6, 0xFF666666 });
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad, pad, pad);
			tab.setTextColor(colors);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap only moves the pager; the tab gets marked when onPageSelected comes
					// back.
					mViewPager.setCurrentItem(index);
				}
			});
			// WRAP_CONTENT width plus weight 1 shares any spare width equally among the tabs.
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	private void selectTab(int item) {
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View tab = mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// Centres the tab: the target x is its left edge minus half the width left over.
				// For example, a tab at 300 with width 100 in a 400-wide view gives 300 - 150 =
				// 150. Before layout all widths are 0.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
