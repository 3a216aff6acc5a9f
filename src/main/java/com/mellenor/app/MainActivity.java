/*
 * Builds a two-tab screen, Cars and News, where each tab shows a frame that hosts that tab's
 * fragments.
 */
package com.mellenor.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("cars").setIndicator("Cars")
				.setContent(R.id.cars_root_frame));
		tabHost.addTab(tabHost.newTabSpec("news").setIndicator("News")
				.setContent(R.id.news_root_frame));

		// On recreation the fragment manager restores the fragments itself, so adding them again
		// would put duplicates over them.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.cars_root_frame, new ManufacturersList())
					.add(R.id.news_root_frame, new NewsList()).commit();
		}
	}
}
