/*
 * Lists the models of one manufacturer and opens the model detail for a tapped row. onCreateView
 * reads the "manufacturerId" argument, builds the query URL in static fields and starts GetModels.
 * GetModels shows a blocking progress dialog, parses the response into modelsList in the
 * background, and binds the list to ModelsLazyAdapter. A row click replaces the cars container
 * with a Model fragment that carries the row's id as "modelId". The URLs, manufacturerId and
 * modelId are static, so all instances share them, and the background task reads them when it
 * runs.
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

public class ModelsList extends ListFragment {

	private ProgressDialog pDialog;

	public static String jsonUrl = "http://www.autoportal.example/android/get_models_list.php";
	public static String imageUrl = "http://www.autoportal.example/manufacturers/";

	// JSON Node names
	public static final String TAG_ID = "id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_IMAGE = "image";

	public static String manufacturerId = null;
	public static String modelId = null;
	
	ListView lv;

	// models JSONArray
	JSONArray models = null;

	ArrayList<HashMap<String, String>> modelsList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both statics are reset before the query is appended, so each new instance builds its URL
		// from the base once instead of extending the previous one.
		jsonUrl = "http://www.autoportal.example/android/get_models_list.php";
		imageUrl = "http://www.autoportal.example/manufacturers/";

		// Kept in a field because doInBackground reads it again to build thumbnail paths.
		manufacturerId = getArguments().getString("manufacturerId");
		jsonUrl = jsonUrl + "?manufacturerId=" + manufacturerId;

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.manufacturers_fragment,
				container, false);

		modelsList = new ArrayList<HashMap<String, String>>();
		new GetModels().execute();

		return rootView;

	}

	/**
	 * Unlike the manufacturers list, the id here comes from the row's tvId view. The back stack
	 * entry lets Back return to this list.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		TextView tvId = (TextView) v.findViewById(R.id.tvId);
		modelId = tvId.getText().toString();
		Model model = new Model();
		Bundle bundle = new Bundle();
		bundle.putString("modelId", modelId);
		model.setArguments(bundle);
		trans.replace(R.id.cars_root_frame, model);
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

	private class GetModels extends AsyncTask<Void, Void, Void> {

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
			// The response becomes the value of "models" so it parses as a JSONObject; the service
			// must therefore return a JSON array.
			jsonStr = "{\"models\": " + jsonStr + "}";

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					// Getting JSON Array node
					models = jsonObj.getJSONArray("models");

					// looping through all models
					for (int i = 0; i < models.length(); i++) {
						JSONObject c = models.getJSONObject(i);

						String id = c.getString(TAG_ID);
						String title = c.getString(TAG_TITLE);
						String description = c.getString(TAG_DESCRIPTION);

						String imageFullUrl = c.getString(TAG_IMAGE);
						// The image value must contain a "/", because only the segment after the
						// first "/" is used. Without one, indexing [1] throws
						// ArrayIndexOutOfBoundsException, which the JSONException handler does not
						// catch. For example, "x/y" splits into "x" and "y".
						String[] imageComps = imageFullUrl.split("/");
						
						// The path is manufacturerId/description/thumb-<segment>-1.jpg, so the
						// description value is used as a folder name. For example, manufacturerId
						// "7", description "d" and image "x/y" give imageUrl +
						// "7/d/thumb-y-1.jpg".
						String image = imageUrl + manufacturerId + "/" 
						+ description + "/" + "thumb-" + imageComps[1] + "-1.jpg";

						// tmp hashmap for single model
						HashMap<String, String> model = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						model.put(TAG_ID, id);
						model.put(TAG_TITLE, title);
						model.put(TAG_DESCRIPTION, description);
						model.put(TAG_IMAGE, image);

						modelsList.add(model);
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

			ListAdapter adapter = new ModelsLazyAdapter(getActivity(),
					modelsList);

			setListAdapter(adapter);

		}

	}

}
