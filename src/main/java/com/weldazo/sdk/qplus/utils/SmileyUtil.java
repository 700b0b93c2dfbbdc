package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smiley tokens "[sN]" stand for the drawable gotye_cs_smiley_N.
 */
public class SmileyUtil {

	private static final Pattern TOKEN = Pattern.compile("\\[s(\\d+)\\]");

	/** The text with each known token drawn as its smiley; unknown tokens stay as text. */
	public static CharSequence replace(Context ctx, Resources res, CharSequence text) {
		SpannableString result = new SpannableString(text);
		int size = GraphicsUtil.dipToPixel(20);
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			int id = getSmileyId(ctx, res, Integer.parseInt(m.group(1)));
			if (id != 0) {
				Drawable d = res.getDrawable(id);
				d.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	/** 0 when there is no smiley N. */
	public static int getSmileyId(Context ctx, Resources res, int n) {
		return res.getIdentifier("gotye_cs_smiley_" + n, "drawable", ctx.getPackageName());
	}
}
