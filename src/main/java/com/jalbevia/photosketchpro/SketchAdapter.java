/*
 * Adapter for a thumbnail strip. Each position yields a square, center-cropped ImageView showing
 * either a drawable resource from items or the photo bitmap. When withPhoto is set, the photo is
 * prepended as an extra first position.
 */
package com.jalbevia.photosketchpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Square thumbnails of the given drawables. With withPhoto, position 0 shows the photo and
 * position p > 0 shows items[p - 1].
 */
public class SketchAdapter extends BaseAdapter {
	private Context context;
	private int[] items;
	private boolean withPhoto;
	private Bitmap photo;

	public SketchAdapter(Context context, int[] items, boolean withPhoto, Bitmap photo) {
		this.context = context;
		this.items = items;
		this.withPhoto = withPhoto;
		this.photo = photo;
	}

	@Override
	public int getCount() {
		// With withPhoto the count is one more than items: 30 drawables give 31 positions.
		return withPhoto ? items.length + 1 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumb = (ImageView) convertView;
		if (thumb == null) {
			// A reused view keeps its size and scale type, so only a new view sets them; 64 dp at
			// density 2.0 gives a 128 px side.
			int side = (int) (64 * context.getResources().getDisplayMetrics().density);
			thumb = new ImageView(context);
			thumb.setLayoutParams(new ViewGroup.LayoutParams(side, side));
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (!withPhoto) {
			thumb.setImageResource(items[position]);
		} else if (position == 0) {
			thumb.setImageBitmap(photo);
		} else {
			thumb.setImageResource(items[position - 1]);
		}
		return thumb;
	}
}
