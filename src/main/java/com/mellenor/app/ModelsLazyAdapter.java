package com.mellenor.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

// the same rows as the manufacturers list
public class ModelsLazyAdapter extends ManufacturerLazyAdapter {

	/**
	 * Rows read ManufacturersList's TAG_ID, TAG_TITLE, TAG_DESCRIPTION and TAG_IMAGE keys, so
	 * models must use them.
	 */
	public ModelsLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}
}
