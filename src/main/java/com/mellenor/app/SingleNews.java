/*
 * Shows a single news item: its title, HTML text and one image. onCreateView binds the views,
 * creates an HQImageLoader and resets the static URLs. onActivityCreated appends the "newsId"
 * argument and starts GetNewsInfo. GetNewsInfo parses the response into the title, images and text
 * fields in the background, and its onPostExecute writes them to the views and asks the loader to
 * display the image.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleNews extends Fragment {

	TextView tvNewsTitle;
	TextView tvNewsText;
	ImageView ivNewsImage;

	/**
	 * Created with the activity in onCreateView and used only in onPostExecute, to fill
	 * ivNewsImage.
	 */
	HQImageLoader imageLoader;

	String newsId;

	ProgressDialog pDialog;
	public static String jsonUrl;

	// JSON Node names
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_IMAGES = "images";
	public static final String TAG_TEXT = "text";

	ArrayList<String> imageUrlList;
	ArrayList<String> hqUrlList;

	// news JSONArray
	JSONArray news = null;
	
	String title;
	String images;
	String text;
	
	public static String imageUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.single_news, container, false);

		tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
		ivNewsImage = (ImageView) view.findViewById(R.id.ivNewsImage);
		tvNewsText = (TextView) view.findViewById(R.id.tvNewsText);
		
		imageLoader = new HQImageLoader(getActivity());

		// Reset on each view creation because onActivityCreated appends the query to this static
		// field; without the reset, each opened item would extend the previous URL.
		jsonUrl = "http://www.autoportal.example/android/get_news_info.php";
		imageUrl = "http://www.autoportal.example/news-image/";

		imageUrlList = new ArrayList<String>();
		hqUrlList = new ArrayList<String>();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		newsId = getArguments().getString("newsId");
		// For example, newsId "15" yields the base URL followed by "?id=15".
		jsonUrl = jsonUrl + "?id=" + newsId;
		new GetNewsInfo().execute();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// a dialog still showing would leak the window of a destroyed activity
		pDialog.dismiss();
	}

	private class GetNewsInfo extends AsyncTask<Void, Void, Void> {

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
			// The response becomes the value of "news" so it can be parsed as a JSONObject and
			// read as an array.
			jsonStr = "{\"news\": " + jsonStr + "}";

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					news = jsonObj.getJSONArray("news");

					// looping through all entries
					for (int i = 0; i < news.length(); i++) {
						// Each entry overwrites the fields, so the last entry wins; with no
						// entries they stay null, and the title view is then set to null.
						JSONObject c = news.getJSONObject(i);

						title = c.getString(TAG_TITLE);

						images = c.getString(TAG_IMAGES);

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

			tvNewsTitle.setText(title);
			
			// org.json's getString turns a JSON null into the text "null", so that string is
			// skipped as well.
			if(text!=null&&!text.equals(null)&&!text.equals("null")){
				tvNewsText.setText(Html.fromHtml(text));
			}
			
			// The URL is imageUrl + images + "-1.jpg", e.g. images "n5" gives imageUrl +
			// "n5-1.jpg", the picture numbered 1.
			imageLoader.DisplayImage(imageUrl + images + "-1.jpg",
					ivNewsImage);

		}

	}
}
