package com.jalbevia.photosketchpro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes one image file off the UI thread, shrinking it to 600 x 600 when it is taller than 600.
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, ProcessProfilePhotoTask.ProcessingState, Bitmap> {
	
	public static final String TAG = "ProcessProfilePhotoTask";
	
	protected Bitmap doInBackground(File... tempFile) {
		Bitmap result = null;
		// If there are more or less than one temp file, we're doing it wrong.
		if (tempFile.length != 1) {
			throw new IllegalArgumentException("We expect to process only one file");
		}
		try {
			publishProgress(ProcessingState.PROCESSING_LARGE);

			FileInputStream in = new FileInputStream(tempFile[0]);
			Bitmap original = BitmapFactory.decodeStream(in);
			in.close();
			result = original;
			// A file that holds no image, like a missing one, gives a null result.
			if (original == null) {
				return null;
			}
			int height = original.getHeight();
			int width = original.getWidth();
			
			// Scale to 600 x 600 when the image is taller than 600 pixels
			Matrix matrix = new Matrix();
			// Both axes are forced to 600, so aspect is not kept: 1200 wide by 900 high scales by
			// 0.5 and about 0.667.
			float scaleWidth = (float) 600 / width;
			float scaleHeight = (float) 600 / height;
			matrix.postScale(scaleWidth, scaleHeight);
			
			if(height>600 )
  			result = Bitmap.createBitmap(original, 0, 0, width, height, matrix,true);
			
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable file gives onPostExecute a null result.
			result = null;
		}

		return result;
	}

	public enum ProcessingState {
		STARTING, PROCESSING_LARGE, FINISHED
	}
}
