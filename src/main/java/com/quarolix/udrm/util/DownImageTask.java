/*
 * Loads a named portal image off the UI thread and shows it in an ImageView. doInBackground looks
 * first in the shared in-memory image map, then on disk under the offline portal image directory,
 * and onPostExecute applies the result or a fallback drawable.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nornelix.tvpartner.R;

public class DownImageTask extends AsyncTask<Void, Void, Bitmap> {
	private Context context;
	private ImageView imageView = null;
	private String fileName = null;

	public DownImageTask(String url, ImageView imageView, String fileName, Context context) {
		this.imageView = imageView;
		this.fileName = fileName;
		this.context = context;
	}


	protected Bitmap doInBackground(Void... params) {
		FileUtils fileUtils =  new FileUtils();
		String path = Define.OFFLINE_PORTAL_IMG;
		Bitmap bitmap;
		// A memory hit skips the disk check; a miss falls through to the file lookup.
		bitmap = FileUtils.allImages.get(fileName);
		if (bitmap == null) {
			if(fileUtils.picIsContanted(context, path,fileName)) {
				bitmap = FileUtils.getDrawableFromFile(context, path,fileName);
			}else{
				bitmap = null;
			}
		}
		
		return bitmap;
	}

	protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				// A null bitmap means neither memory nor disk had the file, so a built-in
				// placeholder is shown instead.
				imageView.setImageResource(R.drawable.abc_cab_background_bottom_holo_light);
			}
	}
}
