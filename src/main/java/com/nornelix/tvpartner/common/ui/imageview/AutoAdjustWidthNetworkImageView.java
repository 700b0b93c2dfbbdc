/*
 * NetworkImageView subclass that derives its width from the height in the parent's spec so the
 * bitmap keeps its aspect ratio. The base class measures first, and both dimensions are then
 * replaced only when the drawable is a BitmapDrawable holding a bitmap.
 */
package com.nornelix.tvpartner.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import cn.hzgames.http.volley.image.NetworkImageView;

public class AutoAdjustWidthNetworkImageView extends NetworkImageView {


	public AutoAdjustWidthNetworkImageView(Context tContext) {
		super(tContext);
	}

	public AutoAdjustWidthNetworkImageView(Context tContext, AttributeSet tAttributeSet) {
		super(tContext, tAttributeSet);
	}

	public AutoAdjustWidthNetworkImageView(Context tContext, AttributeSet tAttributeSet, int defStyle) {
		super(tContext, tAttributeSet, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap() != null) {
			Bitmap tBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			int imageWidth = tBitmap.getWidth();
			int imageHeight = tBitmap.getHeight();
			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			// Width is that spec height scaled by width over height, for example 150 tall with a
			// 300x100 bitmap gives 150*300/100 = 450.
			int measuredWidth = measuredHeight * imageWidth / imageHeight;
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
