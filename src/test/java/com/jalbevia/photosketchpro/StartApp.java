/*
 * Resolves the launch activity by class name from the package manager and runs it through setup
 * and an idle main looper. It then draws the whole window into an ARGB bitmap and saves it as a
 * PNG.
 */
package com.jalbevia.photosketchpro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command, not a test: mvn -B test -Dtest=StartApp. Launches the launcher
 * screen as a phone's launcher does, draws its window into target/start.png and prints the path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws ClassNotFoundException, IOException {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so a different launcher activity is picked up;
		// asSubclass throws ClassCastException if it is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling runs anything posted to the main looper during setup, so the drawing shows its
		// effects.
		shadowOf(getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and a zero width or height makes
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The launcher screen is drawn in " + png.getAbsolutePath());
	}
}
