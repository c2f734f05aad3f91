/*
 * Launcher screen whose two buttons share one click handler; each opens SketchActivity with an
 * ImageLocation extra of from_camera or from_gallery.
 */
package com.jalbevia.photosketchpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import tools.media.sketch.photosketchpro.R;

/**
 * The launcher screen: a photo from the camera or the gallery opens SketchActivity.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		findViewById(R.id.gallery_btn).setOnClickListener(this);
		AdUtil.showMainAD(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, SketchActivity.class);
		// Every id other than the camera button's yields from_gallery, so only these two buttons
		// should use this listener.
		intent.putExtra("ImageLocation",
				v.getId() == R.id.camera_btn ? "from_camera" : "from_gallery");
		startActivity(intent);
	}
}
