/*
 * NetworkImageView subclass whose height follows the bitmap's aspect ratio at the measured width.
 * After the base measurement, a bitmap drawable replaces only the height; while no bitmap drawable
 * is set, such as before an image is present, the default measured size stands.
 */
package com.nornelix.tvpartner.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import cn.hzgames.http.volley.image.NetworkImageView;

public class AutoAdjustHeightNetworkImageView extends NetworkImageView {


	public AutoAdjustHeightNetworkImageView(Context tContext) {
		super(tContext);
	}

	public AutoAdjustHeightNetworkImageView(Context tContext, AttributeSet tAttributeSet) {
		super(tContext, tAttributeSet);
	}

	public AutoAdjustHeightNetworkImageView(Context tContext, AttributeSet tAttributeSet, int defStyle) {
		super(tContext, tAttributeSet, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap() != null) {
			Bitmap tBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			int imageWidth = tBitmap.getWidth();
			int imageHeight = tBitmap.getHeight();
			int measuredWidth = getMeasuredWidth();
			// Height is the width scaled by height over width, for example 300 wide with a 200x100
			// bitmap gives 300*100/200 = 150, truncated by integer division.
			int measuredHeight = measuredWidth * imageHeight / imageWidth;
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
