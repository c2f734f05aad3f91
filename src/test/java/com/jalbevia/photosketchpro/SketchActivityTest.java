/*
 * Robolectric tests of SketchActivity, starting from a camera photo. A photo taller than 600 is
 * scaled down, and the strip pairs the photo with texture thumbnails. Tapping a texture blends it
 * with the photo under a seek bar. Save, share, back and the ads are checked as well. Shared
 * static helpers start the screen, answer its camera request, and read back the shown bitmap and
 * the strip; GalleryPhotoTest reuses them. AsyncTasks run inline and the main looper is idled
 * after each result, so work the screen posted has finished when the asserts run.
 */
package com.jalbevia.photosketchpro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import tools.media.sketch.photosketchpro.R;

@RunWith(RobolectricTestRunner.class)
public class SketchActivityTest {
	/**
	 * One flat color makes every pixel of a written photo predictable, so color checks only need a
	 * tolerance for compression.
	 */
	private static final int PHOTO_COLOR = Color.rgb(100, 150, 200);

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Builds and sets up SketchActivity with the given ImageLocation extra, as MainActivity's
	 * buttons do.
	 */
	static SketchActivity start(String imageLocation) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SketchActivity.class)
				.putExtra("ImageLocation", imageLocation);
		return Robolectric.buildActivity(SketchActivity.class, intent).setup().get();
	}

	/**
	 * Writes a solid PHOTO_COLOR JPEG at quality 100 and closes the stream, so the file is
	 * complete before the screen reads it.
	 */
	static void writeJpeg(OutputStream out, int width, int height) throws IOException {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO_COLOR);
		photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** Opens the camera and answers it; a photo of width x height is written first unless width is 0. */
	static SketchActivity cameraPhoto(int width, int height, int resultCode) throws IOException {
		SketchActivity activity = start("from_camera");
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo path must sit directly in FILE_PATH and be named IMG_ followed by eight
		// digits, six digits, one or more digits, and .jpg.
		File output = new File(activity.mNewPhotoPath);
		assertEquals(SketchActivity.FILE_PATH, output.getParent());
		assertTrue(output.getName(), output.getName().matches("IMG_\\d{8}_\\d{6}_\\d+\\.jpg"));
		// A width of 0 writes nothing, so the screen gets a result with no file behind it.
		if (width > 0) {
			// The camera writes to EXTRA_OUTPUT, which the platform has made the media provider's URI of that file.
			Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writeJpeg(activity.getContentResolver().openOutputStream(uri), width, height);
		}
		// The result carries no data intent, so the photo can reach the screen only through the
		// file at its own output path.
		shadowOf(activity).receiveResult(camera, resultCode, null);
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	static Bitmap shown(Activity activity) {
		ImageView image = activity.findViewById(R.id.sketch_img);
		// Returns null when the image view has no drawable, as after an unreadable photo;
		// otherwise the drawable must be a BitmapDrawable.
		return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	static ViewGroup strip(Activity activity) {
		// The strip's item views sit in the first child of sketch_lst, so this returns that
		// container.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sketch_lst)).getChildAt(0);
	}

	static void tapStrip(Activity activity, int position) {
		strip(activity).getChildAt(position).performClick();
		shadowOf(getMainLooper()).idle();
	}

	static void touch(View view, int action, float x) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				action, x, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void cameraPhotoTallerThan600IsScaledSmallerIsKeptCancelCloses() throws IOException {
		// 700 x 900 comes back as a 600 square, while 800 x 500 is kept as it is, so a width over
		// 600 alone does not trigger scaling.
		SketchActivity tall = cameraPhoto(700, 900, Activity.RESULT_OK);
		assertEquals(600, shown(tall).getWidth());
		assertEquals(600, shown(tall).getHeight());
		assertEquals(31, strip(tall).getChildCount());

		SketchActivity wide = cameraPhoto(800, 500, Activity.RESULT_OK);
		assertEquals(800, shown(wide).getWidth());
		assertEquals(500, shown(wide).getHeight());

		// A cancelled camera with no file written must finish the screen.
		SketchActivity cancelled = cameraPhoto(0, 0, Activity.RESULT_CANCELED);
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void stripShowsPhotoThenThumbnailsPairedWithTexturesAndTapsBlend() throws IOException {
		SketchActivity activity = cameraPhoto(700, 900, Activity.RESULT_OK);
		Bitmap photo = shown(activity);
		ViewGroup strip = strip(activity);
		// Position 0 must show the same bitmap as the main image.
		assertEquals(photo, ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap());
		String[] textures = activity.getAssets().list("texture");
		// Thirty textures plus the photo account for the 31 strip children.
		assertEquals(30, textures.length);
		for (int p = 1; p < strip.getChildCount(); p++) {
			Bitmap thumb = ((BitmapDrawable) ((ImageView) strip.getChildAt(p)).getDrawable()).getBitmap();
			// Thumbnail p pairs with texture p - 1 in the asset listing order, matched by the
			// top-left pixel; each texture must be at least 600 on both sides.
			Bitmap texture = BitmapFactory.decodeStream(activity.getAssets().open("texture/" + textures[p - 1]));
			assertEquals(textures[p - 1], texture.getPixel(0, 0), thumb.getPixel(0, 0));
			assertTrue(texture.getWidth() >= 600 && texture.getHeight() >= 600);
		}

		tapStrip(activity, 1);
		Bitmap blend = shown(activity);
		SeekBar bar = activity.findViewById(R.id.alpha_seek);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sketch_seek_layout).getVisibility());
		assertTrue(bar.isEnabled());
		// After a texture tap the bar and its layout are visible and enabled, starting at progress
		// 128.
		assertEquals(128, bar.getProgress());
		// The gray copy of (100, 150, 200) is 135 gray; the first texture is red.
		int pixel = blend.getPixel(300, 300);
		// Red above 140 and blue below 130 show the red texture pulling the 135 gray toward red.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 140 && Color.blue(pixel) < 130);

		// Tapping position 0 restores the original photo and hides and disables the bar.
		tapStrip(activity, 0);
		assertEquals(photo, shown(activity));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertFalse(bar.isEnabled());
	}

	@Test
	public void releasingTheSeekBarRedrawsTheBlendAtItsValue() throws IOException {
		SketchActivity activity = cameraPhoto(700, 900, Activity.RESULT_OK);
		tapStrip(activity, 1);
		int first = shown(activity).getPixel(300, 300);
		SeekBar bar = activity.findViewById(R.id.alpha_seek);
		float left = bar.getPaddingLeft();
		// quarter is the x one quarter of the way along the track between the paddings, where
		// progress should land within 4 of 64.
		float quarter = left + (bar.getWidth() - left - bar.getPaddingRight()) / 4f;
		// Down at the middle, a move to the quarter point and release there; the redraw is checked
		// after the release.
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
		touch(bar, MotionEvent.ACTION_MOVE, quarter);
		touch(bar, MotionEvent.ACTION_UP, quarter);
		assertTrue(String.valueOf(bar.getProgress()), Math.abs(bar.getProgress() - 64) <= 4);
		int redrawn = shown(activity).getPixel(300, 300);
		// The lower value must leave the red between the 135 gray and the first blend's red.
		assertTrue(Color.red(redrawn) < Color.red(first) && Color.red(redrawn) > 135);
	}

	@Test
	public void saveWritesASquareJpegOfTheChosenSideOfThePhotoOrTheBlend() throws IOException {
		SketchActivity activity = cameraPhoto(700, 900, Activity.RESULT_OK);
		// Item 0 is 800: the unblended photo saved at that side keeps PHOTO_COLOR at its center.
		File saved = save(activity, 0, 800);
		assertColorNear(PHOTO_COLOR, BitmapFactory.decodeFile(saved.getPath()).getPixel(400, 400));

		tapStrip(activity, 1);
		int blend = shown(activity).getPixel(300, 300);
		// Item 1 is 1200, and the blend's center color must survive the rescale within the
		// tolerance.
		saved = save(activity, 1, 1200);
		assertColorNear(blend, BitmapFactory.decodeFile(saved.getPath()).getPixel(600, 600));
	}

	/**
	 * Clicks save, checks the dialog's title and its four sides, and picks one. It then takes the
	 * file from the toast and checks that it is a square JPEG of that side.
	 */
	private static File save(Activity activity, int item, int side) {
		activity.findViewById(R.id.save_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose Resolution:", shadowOf(dialog).getTitle().toString());
		CharSequence[] items = shadowOf(dialog).getItems();
		assertEquals("[800, 1200, 1600, 2000]", java.util.Arrays.toString(items));
		shadowOf(dialog).clickOnItem(item);
		shadowOf(getMainLooper()).idle();
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast's path must end in a PhotoSketch folder with a photo_sketch_ name of digits;
		// the file path is whatever follows the prefix.
		assertTrue(toast, toast.matches("File saved at: .*/PhotoSketch/photo_sketch_\\d+\\.jpg"));
		File file = new File(toast.substring("File saved at: ".length()));
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Bounds-only decoding reads the size and MIME type without decoding any pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		assertEquals(side, bounds.outWidth);
		assertEquals(side, bounds.outHeight);
		return file;
	}

	/**
	 * Each channel may differ by up to 11, which leaves room for JPEG loss and rescaling.
	 */
	private static void assertColorNear(int expected, int actual) {
		String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12);
		assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 12);
		assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	@Test
	public void shareSendsTheCurrentImageAsJpegAndTheChoosersReturnDismissesLoading() throws IOException {
		SketchActivity activity = cameraPhoto(700, 900, Activity.RESULT_OK);
		activity.findViewById(R.id.share_btn).performClick();
		// Share must show a Loading. progress dialog while the chooser is open.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading.", shadowOf(loading).getMessage().toString());

		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The stream URI's path must be a file in the app's external cache directory, holding the
		// 600-wide photo.
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(activity.getExternalCacheDir(), shared.getParentFile());
		Bitmap image = BitmapFactory.decodeFile(shared.getPath());
		assertEquals(600, image.getWidth());
		assertColorNear(PHOTO_COLOR, image.getPixel(300, 300));

		// A result from the chooser must dismiss the loading dialog.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertFalse(loading.isShowing());
	}

	@Test
	public void backClosesTheScreen() throws IOException {
		SketchActivity activity = cameraPhoto(700, 900, Activity.RESULT_OK);
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerShowsOnceLoadedAndSomeStartsShowAnInterstitial() {
		SketchActivity activity = start("from_camera");
		LinearLayout ads = activity.findViewById(R.id.adlayout);
		// After setup the banner layout is visible and holds exactly one AdView.
		assertEquals(View.VISIBLE, ads.getVisibility());
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// Starts the screen again until an InterstitialAd log appears, failing after 99 more
		// starts; idling lets each start's posted loads run.
		for (int starts = 1; ShadowLog.getLogsForTag("InterstitialAd").isEmpty(); starts++) {
			assertTrue("no interstitial in 100 starts", starts < 100);
			start("from_camera");
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void unreadablePhotoLeavesNoPhotoAndATextureTapToastsBottomBmpIsNull() throws IOException {
		// RESULT_OK with no file written leaves no photo shown, and a later texture tap toasts
		// bottomBmp is null.
		SketchActivity activity = cameraPhoto(0, 0, Activity.RESULT_OK);
		assertNull(shown(activity));
		tapStrip(activity, 1);
		assertEquals("bottomBmp is null", ShadowToast.getTextOfLatestToast());
		// Save and share have no photo to write either.
		activity.findViewById(R.id.save_btn).performClick();
		activity.findViewById(R.id.share_btn).performClick();
		// The count of 3 expects one toast each from the texture tap, save and share.
		assertEquals(3, ShadowToast.shownToastCount());
	}
}
