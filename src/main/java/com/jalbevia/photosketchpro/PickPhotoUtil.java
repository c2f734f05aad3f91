/*
 * Maps a picked image URI to a file path according to its kind. External-storage documents are
 * joined onto the external storage directory. Media documents and other content URIs are looked up
 * in the _data column of the media store, and file URIs give their own path. Any other URI yields
 * null.
 */
package com.jalbevia.photosketchpro;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the URI that a photo picker returns into the path of the image file behind it.
 */
public class PickPhotoUtil {
	private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
	private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

	/**
	 * Returns null when the URI names no file.
	 */
	public static String getPath(Context context, Uri uri) {
		if (EXTERNAL_STORAGE_DOCUMENTS.equals(uri.getAuthority())) {
			// "primary:<path under external storage>"
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			// The limit of 2 keeps any further colons inside split[1]; a document id with no colon
			// makes split[1] throw ArrayIndexOutOfBoundsException.
			return Environment.getExternalStorageDirectory() + "/" + split[1];
		} else if (MEDIA_DOCUMENTS.equals(uri.getAuthority())) {
			// "image:<id in MediaStore>"
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			// Looks the image up by its _ID: document id image:42 queries _id=? with the argument
			// 42.
			return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection,
				selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, an empty result gives null, and the finally closes the
			// cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
