/*
 * In-memory media provider for tests. call records a path and returns an image URI whose id is
 * that path's 1-based index, and query and openFile map an id back to the path. Every query
 * answers with one _data row, whatever projection, selection or sort it is given; getType, insert,
 * delete and update do nothing.
 */
package com.jalbevia.photosketchpro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media provider, for tests: its scanner gives each file an image id (from 1), as it
 * does for a camera's file URI, and an image's _data is its file's path.
 */
public class TestMediaProvider extends ContentProvider {
	/**
	 * Index i holds the path for id i + 1; entries are never removed, so ids stay fixed.
	 */
	private final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Any method name records arg, so ids follow call order: the first path gets 1 and the
		// second gets 2.
		paths.add(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size()));
		return out;
	}

	private String path(Uri uri, String[] selectionArgs) {
		// Without selection args the id is the URI's last segment, so .../media/2 gives
		// paths.get(1); with them, the first arg is the id. An unknown id throws.
		String id = selectionArgs == null ? uri.getLastPathSegment() : selectionArgs[0];
		return paths.get(Integer.parseInt(id) - 1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		cursor.addRow(new Object[] { path(uri, selectionArgs) });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(new File(path(uri, null)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
