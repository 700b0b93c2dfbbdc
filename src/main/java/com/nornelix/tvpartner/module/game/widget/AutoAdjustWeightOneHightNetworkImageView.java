package com.nornelix.tvpartner.module.game.widget;

import android.content.Context;

import com.nornelix.tvpartner.common.ui.imageview.AutoAdjustWidthNetworkImageView;

/**
 * Keeps the height of the row it sits in and sets the width to the bitmap ratio.
 */
public class AutoAdjustWeightOneHightNetworkImageView extends AutoAdjustWidthNetworkImageView {

	public AutoAdjustWeightOneHightNetworkImageView(Context tContext) {
		super(tContext);
	}
}
