/*
 * Fills a grid with thumbnails from a list of urls, with a second list holding full-size urls at
 * the same positions. Tapping a cell opens a dialog whose picture loads from the full-size url.
 */
package com.mellenor.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class ModelLazyAdapter extends ArrayAdapter<String> {

	private ArrayList<String> hqData;
	public HQImageLoader imageLoader;

	public ModelLazyAdapter(Activity a, ArrayList<String> d,
			ArrayList<String> hq) {
		super(a, 0, d);
		hqData = hq;
		imageLoader = new HQImageLoader(a);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(getContext());
			// Cells have a fixed height of 150 pixels and crop to fill it, so rows line up
			// whatever the picture's shape.
			iv.setLayoutParams(new GridView.LayoutParams(
					LayoutParams.MATCH_PARENT, 150));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageLoader.DisplayImage(getItem(position), iv);
		// The listener is set on every bind, so a recycled cell opens the photo of its new
		// position.
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// shows the full-size photo
				ImageView photo = new ImageView(getContext());
				imageLoader.DisplayImage(hqData.get(position), photo);
				Dialog dialog = new Dialog(getContext());
				dialog.setContentView(photo);
				dialog.show();
			}
		});
		return iv;
	}
}
