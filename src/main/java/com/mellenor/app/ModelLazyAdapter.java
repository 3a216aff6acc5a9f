package com.mellenor.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

public class ModelLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> data;
	private ArrayList<String> hqData;
	public HQImageLoader imageLoader;

	public ModelLazyAdapter(Activity a, ArrayList<String> d,
			ArrayList<String> hq) {
		activity = a;
		data = d;
		hqData = hq;
		imageLoader = new HQImageLoader(a);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(activity);
			iv.setLayoutParams(new GridView.LayoutParams(
					LayoutParams.MATCH_PARENT, 150));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageLoader.DisplayImage(data.get(position), iv);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// shows the full-size photo
				ImageView photo = new ImageView(activity);
				imageLoader.DisplayImage(hqData.get(position), photo);
				Dialog dialog = new Dialog(activity);
				dialog.setContentView(photo);
				dialog.show();
			}
		});
		return iv;
	}
}
