/*
 * Binds each string map of a list to a list_row view. Its id, title and description go to text
 * views, and its image url goes to a loader that fills in the picture later.
 */
package com.mellenor.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ManufacturerLazyAdapter extends ArrayAdapter<HashMap<String, String>> {

	public HQImageLoader imageLoader;

	public ManufacturerLazyAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		super(a, 0, d);
		imageLoader = new HQImageLoader(a);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, since every field is overwritten below and nothing
		// from its old item stays.
		View vi = convertView;
		if (vi == null)
			vi = LayoutInflater.from(getContext()).inflate(R.layout.list_row,
					parent, false);

		HashMap<String, String> item = getItem(position);
		((TextView) vi.findViewById(R.id.tvId)).setText(item
				.get(ManufacturersList.TAG_ID));
		((TextView) vi.findViewById(R.id.tvTitle)).setText(item
				.get(ManufacturersList.TAG_TITLE));
		((TextView) vi.findViewById(R.id.tvDescription)).setText(item
				.get(ManufacturersList.TAG_DESCRIPTION));
		imageLoader.DisplayImage(item.get(ManufacturersList.TAG_IMAGE),
				(ImageView) vi.findViewById(R.id.ivImage));
		return vi;
	}
}
