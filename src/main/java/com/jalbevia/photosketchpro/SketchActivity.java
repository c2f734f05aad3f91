/*
 * Gets a photo from the camera or a gallery picker, chosen by the ImageLocation intent extra, and
 * decodes it off the UI thread. It keeps four bitmaps as shared state: the decoded photo
 * (orignal), a grayscale copy (bottomBmp), the texture picked from assets (topBmp), and the last
 * blended picture (result). A list click or a seek bar release draws the texture over a fresh copy
 * of the grayscale photo, with the seek bar value as alpha. Whether the alpha bar is enabled
 * records which picture is current, and saving (at a chosen square size) and sharing both read
 * that flag. Blending, saving and sharing all need the photo to have been processed first.
 */
package com.jalbevia.photosketchpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import tools.media.sketch.photosketchpro.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SketchActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "SketchActivity";
	private ImageView sketchImageView;
	private RelativeLayout seekBarLayout;

	private HorizontalListView sketchListView;

	private SeekBar alphaBar;
	private Button backButton;
	private Button saveButton;
	private Button shareButton;
	/**
	 * Expected to be "from_camera" or "from_gallery"; any other value opens no picker at all.
	 */
	private String imageLocation;

	/**
	 * File names under assets/texture, in the order AssetManager.list returns them; list clicks
	 * index into this array. It stays null if the listing fails.
	 */
	private String[] texture;

	private SketchAdapter sketchAdapter;
	private ProgressDialog progressDialog;

	/**
	 * orignal is the decoded photo, bottomBmp its grayscale copy, topBmp the selected texture, and
	 * result the latest blend that save and share use while a texture is selected.
	 */
	private Bitmap orignal, topBmp, bottomBmp, result;
	/**
	 * Output file of the pending camera capture, or null if that file could not be created.
	 */
	public String mNewPhotoPath;
	
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private static final String TEMP_PHOTO_FILE = "tempPhoto.jpg";
	

	// Image related.
	private final int TAKE_PICTURE = 1;
	/**
	 * Request codes that onActivityResult uses to tell the three returning activities apart.
	 */
	private final int PICK_PICTURE = 2;
	private final int PICK_SHARE_VIA = 3;

	// Cropping related
	protected final int outputX = 600;
	/**
	 * Together with outputX, these crop extras ask the picker for a square 1:1 crop of 600 by 600
	 * pixels.
	 */
	protected final int outputY = 600;
	protected final int aspectX = 1;
	protected final int aspectY = 1;
	protected final boolean return_data = false;
	protected final boolean scale = true;
	protected final boolean faceDetection = true;
	protected final boolean circleCrop = false;

	/**
	 * Thumbnails handed to SketchAdapter. onItemClick maps list position p to texture index p - 1
	 * in the asset listing, not to this array.
	 */
	private static final int[] SKETCH_ITEM = { R.drawable.sketch_thumb_1,
			R.drawable.sketch_thumb_10, 
			R.drawable.sketch_thumb_11,
			R.drawable.sketch_thumb_13, R.drawable.sketch_thumb_14,
			R.drawable.sketch_thumb_16, R.drawable.sketch_thumb_19,
			R.drawable.sketch_thumb_2, R.drawable.sketch_thumb_20,
			R.drawable.sketch_thumb_21, R.drawable.sketch_thumb_22,
			R.drawable.sketch_thumb_23, R.drawable.sketch_thumb_24,
			R.drawable.sketch_thumb_25, R.drawable.sketch_thumb_27,
			R.drawable.sketch_thumb_28, R.drawable.sketch_thumb_29,
			R.drawable.sketch_thumb_3, R.drawable.sketch_thumb_31,
			R.drawable.sketch_thumb_32, R.drawable.sketch_thumb_33,
			R.drawable.sketch_thumb_34, R.drawable.sketch_thumb_35,
			R.drawable.sketch_thumb_36, R.drawable.sketch_thumb_4,
			R.drawable.sketch_thumb_5, R.drawable.sketch_thumb_6,
			R.drawable.sketch_thumb_7, R.drawable.sketch_thumb_8,
			R.drawable.sketch_thumb_9 };

	/**
	 * A 4x5 color matrix that sets each of R, G and B to 0.30 times (R+G+B) and keeps alpha. For
	 * example, (100,150,200) becomes 135 on every channel, and pure white gives 229.5, so it ends
	 * slightly gray.
	 */
	private static float GRAY_SCALE[] = { 0.30f, 0.30f, 0.30f, 0, 0,
			0.30f, 0.30f, 0.30f, 0, 0, 0.30f, 0.30f, 0.30f, 0, 0, 0, 0, 0, 1,
			0 };

	/**
	 * Seek bar maximum and therefore the highest overlay alpha. It is 255 above SDK 10 and 80
	 * otherwise; max / 2 is the starting alpha for a new texture.
	 */
	int max;

	/**
	 * A PhotoSketch folder on external storage, used for camera output and for the pre-KitKat
	 * picker's temp file.
	 */
	public static String FILE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separatorChar + "PhotoSketch";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sketch_layout);
		AssetManager amag = getAssets();
		try {
			texture = amag.list("texture");
		} catch (IOException e) {
			e.printStackTrace();
		}

		alphaBar = (SeekBar) findViewById(R.id.alpha_seek);
		seekBarLayout = (RelativeLayout) findViewById(R.id.sketch_seek_layout);
		// For example, with max 255 a newly picked texture starts at alpha 127; with max 80 it
		// starts at 40.
		if (android.os.Build.VERSION.SDK_INT > 10) {
			max = 255;
		} else {
			max = 80;
		}
		alphaBar.setMax(max);

		backButton = (Button) findViewById(R.id.back_btn);
		saveButton = (Button) findViewById(R.id.save_btn);
		shareButton = (Button) findViewById(R.id.share_btn);

		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		sketchListView = (HorizontalListView) findViewById(R.id.sketch_lst);
		sketchListView.setOnItemClickListener(this);
		sketchImageView = (ImageView) findViewById(R.id.sketch_img);
		alphaBar.setOnSeekBarChangeListener(this);
		// Loads the first texture so topBmp already holds a bitmap before any list click.
		topBmp = getTexture(0);

		// Get Image location
		imageLocation = getIntent().getStringExtra("ImageLocation");
		// The extra must be present, because equals is called on it directly.
		if (imageLocation.equals("from_camera")) {
			takeCameraPhoto();
		} else if (imageLocation.equals("from_gallery")) {
			takeGalleryPhoto();
		}
		Random rand = new Random();
		// nextInt(4) returns 0 to 3, so an interstitial is requested on about one launch in four
		// and shown as soon as it loads.
		if (1 == rand.nextInt(4)) {
			final InterstitialAd interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000003");

			AdRequest adRequest = new AdRequest.Builder().build();

			interstitial.loadAd(adRequest);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					interstitial.show();
				}
			});
		}
		AdUtil.showPlayPicAD(this);
	}

	/**
	 * Opens assets/texture/<name> and decodes it. An IOException gives null, while a position
	 * outside the texture array throws.
	 */
	private Bitmap getTexture(int position) {
		Bitmap bmp = null;
		try {
			InputStream ims = getAssets().open("texture/" + texture[position]);
			bmp = BitmapFactory.decodeStream(ims);
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmp;
	}
	/**
	 * Points the camera at a new file and remembers that file's path for onActivityResult. If the
	 * file cannot be created, the path is null, the camera still launches, and its result is not
	 * processed.
	 */
	private void takeCameraPhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Create the File where the photo should go
		try {
			File image = createNewImageFile();
			// Remember the file path to process the photo on result
			mNewPhotoPath= image.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(image));
		} catch (IOException ex) {
			ex.printStackTrace();
			mNewPhotoPath = null;
		}

		startActivityForResult(takePictureIntent,
						TAKE_PICTURE);
	}

	/**
	 * Before KitKat, ACTION_PICK is given the temp file as EXTRA_OUTPUT, and onActivityResult
	 * reads that file. From KitKat on, ACTION_OPEN_DOCUMENT is used and the returned URI is turned
	 * into a path.
	 */
	private void takeGalleryPhoto() {
		// Start the crop / pick Intent
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_PICK);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		}
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", scale);
		intent.putExtra("return-data", return_data);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// The extra is negative in sense, so faceDetection = true sends noFaceDetection = false.
		intent.putExtra("noFaceDetection", !faceDetection); // opposite
		startActivityForResult(intent, PICK_PICTURE);

	}
	
	/**
	 * Produces names such as IMG_<yyyyMMdd_HHmmss>_<unique>.jpg in FILE_PATH. createTempFile adds
	 * a unique part, so two captures in the same second get different files. mkdir creates only
	 * the last folder level.
	 */
	@SuppressLint("SimpleDateFormat")
	private File createNewImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = new File(FILE_PATH);
		if (!albumF.exists()) {
			File buckFile = new File(FILE_PATH);
			buckFile.mkdir();
		}

		File imageF = File.createTempFile(imageFileName, JPEG_FILE_SUFFIX,
				albumF);

		return imageF;
	}

	// For androids < 4.4
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	// For androids < 4.4
	private File getTempFile() {
		// Always uses FILE_PATH/tempPhoto.jpg, so each pick reuses and replaces the same file.
		// Returns null, after a toast, when external storage is not mounted.
		File f = null;
		if (isSDCARDMounted()) {
			f = new File(FILE_PATH, TEMP_PHOTO_FILE);
			if (!f.exists()) {
				File buckFile = new File(FILE_PATH);
				buckFile.mkdir();
			}
			try {
				f.createNewFile();
			} catch (IOException e) {
				Toast.makeText(this, R.string.fileIOIssue,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "SD card not found...", Toast.LENGTH_SHORT)
					.show();
		}
		return f;
	}

	// Detecting if SD card is mounted or not.
	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState()
			.equals(Environment.MEDIA_MOUNTED);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		Log.e(TAG, "Resultcode: "  + resultCode + "result_ok: "+ Activity.RESULT_OK);
		// Each case ends in break or finish(), so a result is never handled by a case other than
		// its own.
		switch (requestCode) {
		case TAKE_PICTURE:
			Log.e(TAG, "OnActivityResult: TAKE_PICTURE");

			if (resultCode == Activity.RESULT_OK) {
				// Process the taken picture.
				if (mNewPhotoPath != null) {
					File tempFile = new File(mNewPhotoPath);
					if (tempFile != null) {
						processPhotoUpdate(tempFile);
					}
				}
			} else {
				Log.e(TAG,
						"OnActivityResult:TAKE_PICTURE: result code != RESULT_OK");
				// A cancelled capture leaves no photo to show, so the activity closes.
				this.finish();
			}

			break;
		case PICK_PICTURE:
			if (resultCode != Activity.RESULT_OK) {
				Log.e(TAG,
						"OnActivityResult:PIC_PICTURE: result code != RESULT_OK");
				this.finish();
				break;
			} else {
				Log.e(TAG, "inside if");
				// RESULT_OK with no intent leaves the screen open but with no photo, so bottomBmp
				// stays null.
				if (returnedIntent == null) {
					Log.e(TAG,
							"Null data, but RESULT_OK, from image picker!");
					Toast t = Toast.makeText(this, R.string.no_photo_picked,
							Toast.LENGTH_LONG);
					t.show();
					break;
				}
				else{
					File tempFile;
					// Before KitKat the picker wrote the cropped image into the temp file; later
					// versions give a URI that PickPhotoUtil.getPath resolves.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						tempFile = getTempFile();
					} else {

						tempFile = new File(PickPhotoUtil.getPath(this,
								returnedIntent.getData()));
					}
					processPhotoUpdate(tempFile);
					break;
				}

			}

		// The share chooser returns here; it closes the loading dialog that onClick showed before
		// launching it.
		case PICK_SHARE_VIA:
			 if(progressDialog.isShowing()){
				 progressDialog.dismiss();
			 }
			 

		}
	}
	
	/**
	 * Decodes the file in the background; onPostExecute runs on the UI thread and resets the
	 * screen to show the unprocessed photo. If decoding yields null, applyMatrix returns null and
	 * bottomBmp stays null, so later blend, save and share attempts only show a toast.
	 */
	private void processPhotoUpdate(File tempFile) {
		ProcessProfilePhotoTask processProfilePhotoTask = new ProcessProfilePhotoTask() {
			@Override
			protected void onPostExecute(Bitmap result) {
				orignal = result;
				
				// set original image to preview image view & hide seekBar
				sketchAdapter = new SketchAdapter(SketchActivity.this,
								SKETCH_ITEM, true, orignal);
				sketchListView.setAdapter(sketchAdapter);
				// Built once per photo. Every blend starts from a copy of this grayscale bitmap.
				bottomBmp = applyMatrix(result, new ColorMatrix(), GRAY_SCALE);
				sketchImageView.setImageBitmap(orignal);
				alphaBar.setVisibility(View.INVISIBLE);
				seekBarLayout.setVisibility(View.INVISIBLE);
				// A disabled bar marks the unprocessed photo as the current picture for saving and
				// sharing.
				alphaBar.setEnabled(false);
				System.gc();

			}
		};

		processProfilePhotoTask.execute(tempFile);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The blend is redrawn only when the finger lifts, not on each progress step; progress (0
		// to max) becomes the texture alpha.
		int progress = seekBar.getProgress();
		if (bottomBmp == null) {
			Toast.makeText(SketchActivity.this, "bottomBmp is null",
							Toast.LENGTH_SHORT).show();
		} else {
			// Starting from a fresh copy of the grayscale photo keeps repeated drags from stacking
			// overlays.
			result = bottomBmp.copy(Bitmap.Config.RGB_565, true);

			Paint p = new Paint();
			int SDK_INT = android.os.Build.VERSION.SDK_INT;
			Log.e(getClass().getSimpleName(), String.valueOf(SDK_INT));
			// OVERLAY is used only above SDK 10; otherwise the paint keeps its default source-over
			// blend.
			if (SDK_INT > 10) {
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
			}
			// With CLAMP and a rectangle the size of the texture, parts of the photo beyond the
			// texture's width or height stay plain gray.
			p.setShader(new BitmapShader(topBmp, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			p.setAlpha(progress);

			Canvas c = new Canvas();
			c.setBitmap(result);
			c.drawRect(0, 0, topBmp.getWidth(), topBmp.getHeight(), p);
			sketchImageView.setImageBitmap(result);
		}

	}

	/**
	 * Copies the input to a mutable RGB_565 bitmap and draws that copy onto itself through the
	 * color filter, returning the copy. It returns null for a null input and overwrites the given
	 * ColorMatrix with tobemat.
	 */
	private Bitmap applyMatrix(Bitmap sampleBitmap, ColorMatrix clrMtrx,
			float[] tobemat) {

		Bitmap rBitmap = null;
		if (sampleBitmap == null) {
			return null;
		}
		clrMtrx.set(tobemat);

		// create a filter
		ColorMatrixColorFilter colorscalefilter = new ColorMatrixColorFilter(
				clrMtrx);

		// copy the sample bitmap to rBitmap
		rBitmap = sampleBitmap.copy(Bitmap.Config.RGB_565, true);

		// create new paint object
		Paint paint = new Paint();

		// set the filter to the paint
		paint.setColorFilter(colorscalefilter);

		// Create a new Canvas with this bitmap, in order to be able to use
		// filter
		Canvas myCanvas = new Canvas(rBitmap);

		// Draw current bitmap on new canvas create using color matrix with
		// filter paint
		myCanvas.drawBitmap(rBitmap, 0, 0, paint);
		return rBitmap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 shows the unprocessed photo; position n selects texture n - 1.
		final int pos = position - 1;
		if (pos == -1) {
			sketchImageView.invalidate();
			sketchImageView.setImageBitmap(orignal);
			alphaBar.setVisibility(View.INVISIBLE);
			seekBarLayout.setVisibility(View.INVISIBLE);
			alphaBar.setEnabled(false);
		} else {

			topBmp = getTexture(pos);

			alphaBar.setProgress(max / 2);
			// The bar ends at max / 2 + 1 (128 when max is 255), while the blend below uses alpha
			// max / 2 (127).
			alphaBar.setProgress((max / 2) + 1);
			alphaBar.setVisibility(View.VISIBLE);
			seekBarLayout.setVisibility(View.VISIBLE);
			alphaBar.setEnabled(true);

			// The bar has already been shown and enabled here, even when no photo has been
			// processed.
			if (bottomBmp == null) {
				Toast.makeText(SketchActivity.this, "bottomBmp is null",
						Toast.LENGTH_SHORT).show();
				return;
			}
			result = bottomBmp.copy(Bitmap.Config.RGB_565, true);

			Log.e(getClass().getSimpleName(), "resultSize: "
					+ result.getWidth() + " X " + result.getHeight());
			Log.e(getClass().getSimpleName(), "TopBmpresultSize: "
					+ result.getWidth() + " X " + result.getHeight());
			Paint p = new Paint();
			int SDK_INT = android.os.Build.VERSION.SDK_INT;
			Log.e(getClass().getSimpleName(), String.valueOf(SDK_INT));
			if (SDK_INT > 10) {
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
			}
			p.setShader(new BitmapShader(topBmp, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			p.setAlpha(max / 2);

			Canvas c = new Canvas();
			c.setBitmap(result);
			c.drawRect(0, 0, topBmp.getWidth(), topBmp.getHeight(), p);
			sketchImageView.setImageBitmap(result);
		}

	}

	@Override
	public void onClick(View vi) {

		// Back always closes the activity; save and share also need the grayscale bitmap to exist.
		if (vi == backButton) {
			this.finish();
		} else if (bottomBmp == null) {
			// With no photo decoded there is nothing to save or share.
			Toast.makeText(SketchActivity.this, "bottomBmp is null",
					Toast.LENGTH_SHORT).show();
		} else if (vi == saveButton) {
			System.gc();
			saveImageResolution();

		} else if (vi == shareButton) {
			// onActivityResult dismisses this dialog when the chooser returns.
			progressDialog = ProgressDialog.show(SketchActivity.this, "",
					"Loading.");
			startActivityForResult(
					Intent.createChooser(createShareIntent(), "Share via"),
					PICK_SHARE_VIA);
		}

	}

	/**
	 * Compresses the current picture to JPEG at quality 100 in memory, writes it to a new temp
	 * file in the external cache, and attaches that file's URI as EXTRA_STREAM.
	 */
	private Intent createShareIntent() {

		System.gc();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// An enabled bar means a texture is selected, so the blend is shared; otherwise the
		// unprocessed photo is shared.
		if (alphaBar.isEnabled()) {
			result.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		} else {
			orignal.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);

		File file = null;
		try {
			file = File
					.createTempFile("sharedImage", ".jpg", getExternalCacheDir());
			file.createNewFile();
			final FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("image/*");
		Uri uri = Uri.fromFile(file);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;

	}

	/**
	 * Free heap in megabytes, read when the dialog opens and checked when a size is chosen.
	 */
	float free;

	private void saveImageResolution() {
		Runtime rt = Runtime.getRuntime();
		// Divides by 1,000,000, so 13,500,000 free bytes gives 13.5.
		free = rt.freeMemory() / 1000000f;
		final String items[] = { "800", "1200", "1600", "2000" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Resolution:");
		builder.setIcon(R.drawable.icon);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				int resolution = Integer.parseInt(items[item]);
				if (alphaBar.isEnabled()) {
					// Only the 2000 size is checked: it is refused below 12 MB for a blend and
					// below 14 MB for the unprocessed photo. With 13 MB free, a blend is saved but
					// the plain photo is refused.
					if (resolution == 2000 && free < 12) {
						Toast.makeText(
										SketchActivity.this,
										"Memmory issue occured in processing large image...",
										Toast.LENGTH_LONG).show();
					} else {
						SaveImageTask saveTask = new SaveImageTask();
						saveTask.execute(resolution);
					}
				} else {
					if (resolution == 2000 && free < 14) {
						Toast.makeText(
										SketchActivity.this,
										"Memmory issue occured in processing large image...",
										Toast.LENGTH_LONG).show();
					} else {
						SaveImageTask saveTask = new SaveImageTask();
						saveTask.execute(resolution);
					}
				}
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Scales the current picture to a square of the chosen size, writes it as
	 * PhotoSketch/photo_sketch_<millis>.jpg, and keeps the file path, which stays null on failure,
	 * for the closing toast.
	 */
	private class SaveImageTask extends AsyncTask<Integer, Void, Void> {
		String path;

		@Override
		protected Void doInBackground(Integer... params) {

			int resolution = params[0];
			File fileDir = new File(Environment.getExternalStorageDirectory()
					+ "/PhotoSketch/");
			fileDir.mkdir();
			Calendar cal = Calendar.getInstance();
			File file = new File(fileDir, "photo_sketch_"
					+ cal.getTimeInMillis() + ".jpg");
			FileOutputStream fos;
			try {

				System.gc();
				Bitmap bmp;
				if (alphaBar.isEnabled()) {
					// Both sides become the chosen size, so a 600x400 image saved at 1200 is
					// stretched to 1200x1200.
					bmp = Bitmap.createScaledBitmap(result, resolution, resolution, true);
				} else {
					bmp = Bitmap.createScaledBitmap(orignal, resolution, resolution, true);
				}

				fos = new FileOutputStream(file);

				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				// Only the scaled copy is recycled; result and orignal stay usable.
				bmp.recycle();
				System.gc();
				path = file.toString();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "Error==" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(SketchActivity.this, null,
					"Saving...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// path is set only after the file has been written and closed, so any exception leads
			// to the failure message.
			Toast.makeText(SketchActivity.this, path != null ? "File saved at: " + path
					: "File could not be saved.", Toast.LENGTH_LONG).show();
		}

	}
}
