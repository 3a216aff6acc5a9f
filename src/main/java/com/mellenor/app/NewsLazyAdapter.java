package com.mellenor.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

// the same rows as the manufacturers list
public class NewsLazyAdapter extends ManufacturerLazyAdapter {

	/**
	 * News items must be keyed by ManufacturersList's tags, since the rows read those keys.
	 */
	public NewsLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}
}
