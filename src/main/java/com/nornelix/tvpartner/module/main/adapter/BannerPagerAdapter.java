package com.nornelix.tvpartner.module.main.adapter;

import java.util.ArrayList;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nornelix.tvpartner.common.ui.imageview.AutoAdjustHeightNetworkImageView;

/**
 * Pages over the image views of the list it is given (the same list object, so views added
 * later show after notifyDataSetChanged()).
 */
public class BannerPagerAdapter extends PagerAdapter {

	private ArrayList<AutoAdjustHeightNetworkImageView> mViews;

	public BannerPagerAdapter(ArrayList<AutoAdjustHeightNetworkImageView> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
