/*
 * Loads the manufacturer list from a web service, shows it as a list, and opens the models screen
 * for a tapped row. onCreateView starts GetManufacturers. Its onPreExecute shows a blocking
 * progress dialog on the UI thread, its doInBackground fetches and parses the response into
 * manufacturersList off the UI thread, and its onPostExecute hands that list to
 * ManufacturerLazyAdapter. A row click puts a ModelsList fragment, with a "manufacturerId"
 * argument, into the cars container. The static URL fields and manufacturerId are shared by every
 * instance of this class.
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

public class ManufacturersList extends ListFragment {

	private ProgressDialog pDialog;

	public static String jsonUrl = "http://www.autoportal.example/android/get_manufacturers_list.php";
	public static String imageUrl = "http://www.autoportal.example/manufacturers/";

	// JSON Node names
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_IMAGE = "image";

	/**
	 * Written on each row click; being static, it holds the last tapped value across all
	 * instances.
	 */
	public static String manufacturerId = null;

	ListView lv;

	// manufacturers JSONArray
	JSONArray manufacturers = null;

	ArrayList<HashMap<String, String>> manufacturersList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.manufacturers_fragment,
				container, false);

		// A fresh list is created before the task starts, because doInBackground appends to this
		// field and onPostExecute binds it to the adapter; reusing an old list would show rows
		// twice.
		manufacturersList = new ArrayList<HashMap<String, String>>();
		new GetManufacturers().execute();
				
		return rootView;

	}
	
	/**
	 * The value passed on is the text of the row's tvDescription view, so whatever the adapter
	 * puts there becomes the manufacturerId that ModelsList uses in its query and in its image
	 * paths. Adding the transaction to the back stack lets Back return to this list.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		TextView tvDescription = (TextView) v.findViewById(R.id.tvDescription);
		manufacturerId = tvDescription.getText().toString();
		ModelsList modelsList = new ModelsList();
		Bundle bundle = new Bundle();
		bundle.putString("manufacturerId", manufacturerId);
		modelsList.setArguments(bundle);
		trans.replace(R.id.cars_root_frame, modelsList);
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

	private class GetManufacturers extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = ProgressDialog.show(getActivity(), "Loading...",
					"Please wait...", true);
			// Not cancelable, so Back cannot close the dialog while the request is still running.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(jsonUrl, 1);

			// The response becomes the value of the key "cars" so it can be parsed as a JSONObject
			// and read back with getJSONArray, which means the service must return a JSON array.
			jsonStr = "{\"cars\": " + jsonStr + "}";
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					manufacturers = jsonObj.getJSONArray("cars");

					// looping through all manufacturers
					for (int i = 0; i < manufacturers.length(); i++) {
						JSONObject c = manufacturers.getJSONObject(i);

						String id = c.getString(TAG_ID);
						String title = c.getString(TAG_TITLE);
						String description = c.getString(TAG_DESCRIPTION);

						// The image value from the response is appended straight to the image
						// folder, e.g. "a.png" becomes imageUrl + "a.png".
						String image = imageUrl + c.getString(TAG_IMAGE);

						// tmp hashmap for single manufacturer
						HashMap<String, String> manufacturer = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						manufacturer.put(TAG_ID, id);
						manufacturer.put(TAG_TITLE, title);
						manufacturer.put(TAG_DESCRIPTION, description);
						manufacturer.put(TAG_IMAGE, image);

						// Rows are added one at a time, so if a JSONException stops the loop, the
						// rows parsed before it remain and are still shown.
						manufacturersList.add(manufacturer);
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
			// The dialog is dismissed before the activity check, so it closes even when the
			// fragment has already left its activity.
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
			ListAdapter adapter = new ManufacturerLazyAdapter(getActivity(),
					manufacturersList);

			setListAdapter(adapter);
		}
	}

}
