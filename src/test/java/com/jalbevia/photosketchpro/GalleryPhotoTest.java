/*
 * Robolectric tests of picking a gallery photo in SketchActivity, and of PickPhotoUtil.getPath on
 * each URI kind it handles. The gallery tests start the screen with from_gallery, take the
 * document-open request it launched and answer it through the activity shadow. TestMediaProvider
 * is registered under the media authority, so media-store scans and queries resolve to file paths.
 */
package com.jalbevia.photosketchpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tools.media.sketch.photosketchpro.R;

@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoTest {

	@Before
	public void setUp() {
		// Makes any AsyncTask run at once on the calling thread, so work the screen starts has
		// finished before the assertions run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Returns the pending pick request after checking that it asks to open a document of any image
	 * type.
	 */
	private static Intent pick(SketchActivity activity) {
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		return pick;
	}

	@Test
	public void pickedExternalStorageDocumentIsShownAt600AndFillsTheStrip() throws IOException {
		SketchActivity activity = SketchActivityTest.start("from_gallery");
		Intent pick = pick(activity);
		// A 700 x 900 photo under Pictures must come back as a 600 x 600 image, with 31 strip
		// children.
		File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/tall.jpg");
		photo.getParentFile().mkdirs();
		SketchActivityTest.writeJpeg(new FileOutputStream(photo), 700, 900);
		Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
				"primary:Pictures/tall.jpg");

		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
		shadowOf(getMainLooper()).idle();
		assertEquals(600, SketchActivityTest.shown(activity).getWidth());
		assertEquals(600, SketchActivityTest.shown(activity).getHeight());
		assertEquals(31, SketchActivityTest.strip(activity).getChildCount());
	}

	@Test
	public void pickWithoutDataToastsAndStaysACancelledPickCloses() {
		SketchActivity activity = SketchActivityTest.start("from_gallery");
		// RESULT_OK with no data intent must toast and keep the screen open, while RESULT_CANCELED
		// must finish it.
		shadowOf(activity).receiveResult(pick(activity), Activity.RESULT_OK, null);
		assertEquals(activity.getString(R.string.no_photo_picked), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		SketchActivity cancelled = SketchActivityTest.start("from_gallery");
		shadowOf(cancelled).receiveResult(pick(cancelled), Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void getPathReadsMediaDocumentsContentAndFileUris() {
		Context context = RuntimeEnvironment.getApplication();
		// The first scan takes id 1 and the second id 2, so the result shows that the lookup uses
		// the id from the document and not just the first row.
		MediaStore.scanFile(context.getContentResolver(), new File("/sdcard/DCIM/first.jpg"));
		Uri second = MediaStore.scanFile(context.getContentResolver(), new File("/sdcard/DCIM/second.jpg"));

		Uri mediaDocument = DocumentsContract.buildDocumentUri("com.android.providers.media.documents",
				"image:" + second.getLastPathSegment());
		assertEquals("/sdcard/DCIM/second.jpg", PickPhotoUtil.getPath(context, mediaDocument));
		assertEquals("/sdcard/DCIM/second.jpg", PickPhotoUtil.getPath(context, second));
		assertEquals("/sdcard/DCIM/third.jpg",
				PickPhotoUtil.getPath(context, Uri.fromFile(new File("/sdcard/DCIM/third.jpg"))));
	}
}
