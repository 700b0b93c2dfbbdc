/*
 * Writes the app's logo drawable as a PNG at a fixed path on external storage, so the share code
 * has an image file it can attach.
 */
package com.nornelix.tvpartner.module.personal.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.hzgames.utils.FileUtils;

import com.nornelix.tvpartner.R;

import java.io.File;

public class CopyImageToData {

	private static String shareFileRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/JR/sharePic";
	
	public static String sharePhotoPath = shareFileRoot + "/share.png";

	public static void copyImageToData(Context mContext, Integer PicID) {
		File file = new File(sharePhotoPath);
		// A file already at this path is kept as it is, so the logo is decoded and written at most
		// once for each missing file.
		if (!file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
			FileUtils.bitmapToFile(bitmap, sharePhotoPath);
		}

	}
}
