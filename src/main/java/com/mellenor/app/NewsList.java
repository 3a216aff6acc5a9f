/*
 * Loads the news list from a web service, shows it through NewsLazyAdapter, and opens a SingleNews
 * fragment for a tapped row. onCreateView points the static URLs at the news endpoint and the news
 * image folder, then starts GetNews. GetNews shows a blocking dialog in onPreExecute, parses the
 * response into newsList off the UI thread in doInBackground, and binds the list in onPostExecute.
 * The tapped row's tvId text becomes the "newsId" argument, and the transaction goes onto the back
 * stack so Back returns to the list.
 */
package com.mellenor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends ListFragment {

	private ProgressDialog pDialog;

	/**
	 * Replaced in onCreateView before the task starts; the task reads whatever these statics hold
	 * at the moment it runs.
	 */
	public static String jsonUrl = "http://www.autoportal.example/android/get_manufacturers_list.php";
	public static String imageUrl = "http://www.autoportal.example/manufacturers/";

	// JSON Node names
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_IMAGE = "image";

	/**
	 * Static, so it holds the last tapped id across all instances.
	 */
	public static String newsId = null;

	ListView lv;

	// news JSONArray
	JSONArray news = null;

	ArrayList<HashMap<String, String>> newsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		jsonUrl = "http://www.autoportal.example/android/get_news_list.php";
		imageUrl = "http://www.autoportal.example/news-image/";
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.newslist_fragment, container,
				false);

		// Created anew on each view creation, so when the view is rebuilt after returning from the
		// back stack, the fetch fills an empty list instead of appending duplicates.
		newsList = new ArrayList<HashMap<String, String>>();
		new GetNews().execute();

		return rootView;

	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		TextView tvId = (TextView) v.findViewById(R.id.tvId);
		newsId = tvId.getText().toString();
		SingleNews singleNews = new SingleNews();
		Bundle bundle = new Bundle();
		bundle.putString("newsId", newsId);
		singleNews.setArguments(bundle);
		// The target is news_root_frame, not the cars container that the other lists use.
		trans.replace(R.id.news_root_frame, singleNews);
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		trans.addToBackStack(null);
		trans.commit();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// a dialog still showing would leak the window of a destroyed activity
		pDialog.dismiss();
	}

	private class GetNews extends AsyncTask<Void, Void, Void> {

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
			// The response becomes the value of "news" so it parses as a JSONObject, which means
			// the service must return a JSON array.
			jsonStr = "{\"news\": " + jsonStr + "}";
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					news = jsonObj.getJSONArray("news");

					// looping through all news items
					for (int i = 0; i < news.length(); i++) {
						JSONObject c = news.getJSONObject(i);

						String id = c.getString(TAG_ID);
						String title = c.getString(TAG_TITLE);
						String description = c.getString(TAG_DESCRIPTION);

						// The thumbnail URL is imageUrl, then "/thumb-", then the image value,
						// then "-1.jpg"; for example, "abc" gives imageUrl + "/thumb-abc-1.jpg".
						String image = imageUrl + "/thumb-"
								+ c.getString(TAG_IMAGE) + "-1.jpg";

						// tmp hashmap for single news item
						HashMap<String, String> newsItem = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						newsItem.put(TAG_ID, id);
						newsItem.put(TAG_TITLE, title);
						newsItem.put(TAG_DESCRIPTION, description);
						newsItem.put(TAG_IMAGE, image);

						// Rows parsed before a JSONException stay in the list and are still shown.
						newsList.add(newsItem);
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
			// Dismissing before the activity check closes the dialog even when the fragment has
			// already detached.
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			// the fragment has left its activity while loading
			if (getActivity() == null)
				return;
			/**
			 * Updating parsed JSON data into ListView
			 * */
			ListAdapter adapter = new NewsLazyAdapter(getActivity(),
					newsList);

			setListAdapter(adapter);
		}
	}

}
