/*
 * Turns a content Uri into a file path. External-storage document ids are joined to the external
 * storage directory. Media document ids are looked up in the images table by _ID, and any other
 * Uri is queried directly for its DATA column.
 */
package com.nornelix.tvpartner.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of a picked picture whose Uri comes from a DocumentsProvider (Android 4.4+ picker).
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Index 1 is the text after the first colon; for example, "primary:DCIM/a.jpg" gives
			// "DCIM/a.jpg".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		}
		return getDataColumn(context, uri, null, null);
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		try {
			// Returns null when the query has no row; the cursor is closed in both cases.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
