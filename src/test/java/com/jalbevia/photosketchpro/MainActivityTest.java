/*
 * Checks three things about the launcher screen. The package's launch intent resolves to
 * MainActivity, and its ad layout is visible after setup. Each button starts SketchActivity with
 * the matching ImageLocation extra.
 */
package com.jalbevia.photosketchpro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tools.media.sketch.photosketchpro.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherButtonsOpenTheSketchScreenWithTheirImageLocation() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup drives the activity through create, start and resume, so the layout and listeners
		// are in place before the clicks.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adlayout).getVisibility());

		activity.findViewById(R.id.camera_btn).performClick();
		// getNextStartedActivity consumes the recorded intent, so the later call sees only the
		// gallery button's start.
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(SketchActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals("from_camera", camera.getStringExtra("ImageLocation"));

		activity.findViewById(R.id.gallery_btn).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(SketchActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("from_gallery", gallery.getStringExtra("ImageLocation"));
	}
}
