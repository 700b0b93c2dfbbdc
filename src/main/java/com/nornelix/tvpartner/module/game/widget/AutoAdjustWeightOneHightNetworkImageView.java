package com.nornelix.tvpartner.module.game.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import cn.hzgames.http.volley.image.NetworkImageView;

public class AutoAdjustWeightOneHightNetworkImageView extends NetworkImageView {


	public AutoAdjustWeightOneHightNetworkImageView(Context tContext) {
		super(tContext);
	}

	public AutoAdjustWeightOneHightNetworkImageView(Context tContext, AttributeSet tAttributeSet) {
		super(tContext, tAttributeSet);
	}

	public AutoAdjustWeightOneHightNetworkImageView(Context tContext, AttributeSet tAttributeSet, int defStyle) {
		super(tContext, tAttributeSet, defStyle);
	}

	/**
	 * Keeps the height of the row it sits in and sets the width to the bitmap ratio, e.g. 400 high
	 * with a 240x400 bitmap gives 240.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getDrawable() != null && ((BitmapDrawable) getDrawable()).getBitmap() != null) {
			Bitmap tBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			int measuredWidth = measuredHeight * tBitmap.getWidth() / tBitmap.getHeight();
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
