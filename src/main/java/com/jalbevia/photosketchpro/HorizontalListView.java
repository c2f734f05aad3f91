package com.jalbevia.photosketchpro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row that scrolls sideways, with one child per adapter item. A tap on a child calls the item
 * click listener with that child's position and id; the parent it passes is null.
 */
public class HorizontalListView extends HorizontalScrollView {
	private LinearLayout row;
	private AdapterView.OnItemClickListener onItemClickListener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(final ListAdapter adapter) {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View child = adapter.getView(i, null, row);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(null, child, position,
								adapter.getItemId(position));
					}
				}
			});
			row.addView(child);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
