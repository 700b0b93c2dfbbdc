package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class URIUtil {

	/** The file path of a file: or media content: Uri, null if it has none. */
	public static String uriToPath(Context ctx, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
