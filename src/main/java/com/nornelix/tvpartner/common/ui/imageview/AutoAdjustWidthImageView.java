/*
 * ImageView that keeps a bitmap's aspect ratio by deriving its width from the height offered by
 * the parent. The base measurement runs first, and only a BitmapDrawable with a bitmap has both
 * sizes replaced.
 */
package com.nornelix.tvpartner.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoAdjustWidthImageView extends ImageView {


	public AutoAdjustWidthImageView(Context tContext) {
		super(tContext);
	}

	public AutoAdjustWidthImageView(Context tContext, AttributeSet tAttributeSet) {
		super(tContext, tAttributeSet);
	}

	public AutoAdjustWidthImageView(Context tContext, AttributeSet tAttributeSet, int defStyle) {
		super(tContext, tAttributeSet, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap() != null) {
			Bitmap tBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
			int imageWidth = tBitmap.getWidth();
			int imageHeight = tBitmap.getHeight();
			// The size is read from the height spec itself, whatever its mode, not from the
			// measured height.
			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			// For example, height 200 with a 400x300 bitmap gives 200*400/300 = 266 after integer
			// truncation.
			int measuredWidth = measuredHeight * imageWidth / imageHeight;
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
