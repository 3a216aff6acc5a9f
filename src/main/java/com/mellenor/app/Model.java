/*
 * Shows one car model, fetched from a web service by model id: its title, rating, HTML text and a
 * grid of photo thumbnails. onCreateView binds the views and resets the static base URL.
 * onActivityCreated then appends the "modelId" argument and starts GetModelInfo. Its
 * doInBackground stores the parsed values in this fragment's fields. Its onPostExecute builds
 * parallel thumbnail and full-size URL lists from photonum, images and alias, and passes both
 * lists to ModelLazyAdapter for the grid.
 */
package com.mellenor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model extends Fragment {

	TextView tvModelTitle;
	TextView tvText;
	RatingBar rbRating;
	GridView gvImages;
	ArrayList<String> imageUrlList;
	ArrayList<String> hqUrlList;

	String modelId;

	ProgressDialog pDialog;
	public static String jsonUrl;
	// JSON Node names
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_PHOTONUM = "photonum";
	public static final String TAG_IMAGES = "images";
	public static final String TAG_ALIAS = "alias";
	public static final String TAG_RATING = "rating";
	public static final String TAG_TEXT = "text";

	// model JSONArray
	JSONArray model = null;

	/**
	 * Filled by doInBackground and read by onPostExecute; if the response has no entries they keep
	 * their defaults of null and 0, so no photos are listed.
	 */
	String title;
	int photonum;
	String images;
	String alias;
	int rating;
	String text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.model, container, false);

		tvModelTitle = (TextView) view.findViewById(R.id.tvModelTitle);
		tvText = (TextView) view.findViewById(R.id.tvText);
		// The layout's gvImages must be an ExpandableHeightGridView, or this cast and the one
		// below throw ClassCastException.
		gvImages = (ExpandableHeightGridView) view.findViewById(R.id.gvImages);
		rbRating = (RatingBar) view.findViewById(R.id.rbRating);
		((ExpandableHeightGridView) gvImages).setExpanded(true);

		// Reset on every view creation because onActivityCreated appends the query to this static
		// field; without the reset, each opened model would add another "?id=" to the previous
		// URL.
		jsonUrl = "http://www.autoportal.example/android/get_model_info.php";

		imageUrlList = new ArrayList<String>();
		hqUrlList = new ArrayList<String>();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		modelId = getArguments().getString("modelId");
		// For example, modelId "42" yields the base URL followed by "?id=42".
		jsonUrl = jsonUrl + "?id=" + modelId;
		new GetModelInfo().execute();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// a dialog still showing would leak the window of a destroyed activity
		pDialog.dismiss();
	}

	private class GetModelInfo extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = ProgressDialog.show(getActivity(), "Loading...",
					"Please wait...", true);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(jsonUrl, 1);
			jsonStr = "{\"model\": " + jsonStr + "}";

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					model = jsonObj.getJSONArray("model");

					// looping through all entries
					for (int i = 0; i < model.length(); i++) {
						// Each entry overwrites the same fields, so when several entries arrive
						// only the last one is displayed.
						JSONObject c = model.getJSONObject(i);

						title = c.getString(TAG_TITLE);
						photonum = c.getInt(TAG_PHOTONUM);
						images = c.getString(TAG_IMAGES);
						alias = c.getString(TAG_ALIAS);
						rating = c.getInt(TAG_RATING);
						text = c.getString(TAG_TEXT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog

			if (pDialog.isShowing())
				pDialog.dismiss();
			// the fragment has left its activity while loading
			if (getActivity() == null)
				return;

			tvModelTitle.setText(title);

			// Numbering starts at 1 and includes photonum. With images "dir", alias "m" and
			// photonum 2, the thumbnail list gets thumb-m-1.jpg and thumb-m-2.jpg and the
			// full-size list gets m-1.jpg and m-2.jpg, all under the dir folder; photonum 0 adds
			// nothing.
			for (int i = 1; i <= photonum; i++) {
				String link = "http://www.autoportal.example/manufacturers/"
						+ images + "/" + "thumb-" + alias + "-" + String.valueOf(i)
						+ ".jpg";
				imageUrlList.add(link);

				String hqLink = "http://www.autoportal.example/manufacturers/"
						+ images + "/" + alias + "-" + String.valueOf(i)
						+ ".jpg";
				hqUrlList.add(hqLink);
			}

			// The two lists stay index-aligned, so entry i of each describes the same photo.
			ListAdapter adapter = new ModelLazyAdapter(getActivity(),
					imageUrlList, hqUrlList);

			gvImages.setAdapter(adapter);

			rbRating.setRating(rating);

			// org.json's getString returns the text "null" for a JSON null, so that string is
			// skipped instead of being shown.
			if (text != null && !text.equals(null)
					&& !text.equals("null")) {
				tvText.setText(Html.fromHtml(text));
			}

		}

	}
}
