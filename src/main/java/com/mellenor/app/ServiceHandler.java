package com.mellenor.app;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ServiceHandler {

	/**
	 * Making service call
	 * @url - url to make request
	 * @method - http request method, 1 = GET, the only one the app uses
	 * returns the response body, or null when the request fails
	 * */
	public String makeServiceCall(String url, int method) {
		try {
			// Any method value makes a GET, and the body is decoded as UTF-8 whatever charset the
			// server sends.
			InputStream is = new URL(url).openStream();
			String response = new String(is.readAllBytes(), "UTF-8");
			is.close();
			return response;
		} catch (IOException e) {
			Log.e("ServiceHandler", "Request to " + url + " failed", e);
			return null;
		}
	}
}
