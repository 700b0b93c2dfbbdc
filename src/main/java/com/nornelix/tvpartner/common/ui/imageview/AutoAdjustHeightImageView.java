/*
 * ImageView that keeps a bitmap's aspect ratio by deriving its height from the width it was
 * measured to. The normal measure pass runs first, and only a BitmapDrawable holding a bitmap has
 * its height replaced; other drawables keep the default size.
 */
package com.nornelix.tvpartner.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AutoAdjustHeightImageView extends ImageView {


	public AutoAdjustHeightImageView(Context tContext) {
		super(tContext);
	}

	public AutoAdjustHeightImageView(Context tContext, AttributeSet tAttributeSet) {
		super(tContext, tAttributeSet);
	}

	public AutoAdjustHeightImageView(Context tContext, AttributeSet tAttributeSet, int defStyle) {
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
			// For example, width 600 with a 400x300 bitmap gives 600*300/400 = 450; multiplying
			// before the integer division keeps precision.
			int measuredHeight = measuredWidth * imageHeight / imageWidth;
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
