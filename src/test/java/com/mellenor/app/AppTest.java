/*
 * Robolectric tests that start MainActivity against a local HTTP server from Site, reached through
 * the JVM's proxy properties, and check what each screen lists, shows and loads. Helpers step the
 * main looper until a condition holds, read rows from a fragment's ListView and tap rows as a user
 * would. Most flows end in leaveWhileLoading, which holds the AsyncTask queue, destroys the
 * activity mid-load and then lets the work finish.
 */
package com.mellenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Site;

// Drives the app from MainActivity against the stub site (stubs/), printing what each screen shows.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * These are the frames each tab's fragments live in, used to find the current fragment and to
	 * check the tabs' content.
	 */
	static final int CARS = R.id.cars_root_frame, NEWS = R.id.news_root_frame;

	HttpServer site;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startSite() throws Exception {
		// Port 0 lets the system choose a free port; the proxy settings then send each plain-http
		// request of the app to it, whatever its host.
		site = Site.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + site.getAddress().getPort());
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	/**
	 * Polls up to 500 times, sleeping 10 ms so background threads can work and advancing the
	 * paused main looper 20 ms so posted results run, then fails if the condition still does not
	 * hold.
	 */
	static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	Fragment fragment(int frame) {
		return activity.getSupportFragmentManager().findFragmentById(frame);
	}

	// the list of that frame once it holds a fragment of that type with all its rows on screen
	ListView shown(int frame, Class<?> type) throws Exception {
		// The ListView must have a child for every item; for an empty list 0 equals 0, so this
		// passes as soon as the adapter is set.
		await(() -> type.isInstance(fragment(frame)) && ((ListFragment) fragment(frame)).getListAdapter() != null
				&& list(frame).getChildCount() == list(frame).getCount());
		return list(frame);
	}

	ListView list(int frame) {
		return ((ListFragment) fragment(frame)).getListView();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Joins title and description for each laid-out row, which covers every row after shown.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i), R.id.tvTitle) + " | " + text(list.getChildAt(i), R.id.tvDescription));
		System.out.println(rows);
		return rows;
	}

	static void tap(ListView list, int position) {
		// Goes through performItemClick so the list's item click listener runs as it would on a
		// tap.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	static void awaitPicture(ImageView view) throws Exception {
		await(() -> view.getDrawable() instanceof BitmapDrawable);
	}

	TabHost start() {
		// setup() takes the activity through create, start and resume, so its fragments begin
		// loading.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}

	static void assertNoDialogShows() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertTrue(!dialog.isShowing());
	}

	// rotated or left while loading (background queue held): the dialog closes at once, the late result is dropped
	void leaveWhileLoading(Runnable load) throws Exception {
		// left releases the blocker after the activity is gone; loaded is counted down by a task
		// queued behind the loading work, so awaiting it means that work has run.
		CountDownLatch left = new CountDownLatch(1), loaded = new CountDownLatch(1);
		// Occupies the serial AsyncTask queue so the load started next cannot finish before the
		// activity is destroyed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				left.await();
			} catch (InterruptedException e) {
			}
		});
		load.run();
		// Runs the main-thread part of the load, such as showing its dialog, while its background
		// part is held.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		assertNoDialogShows();
		left.countDown();
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await();
		// Delivers the late results after the activity is destroyed; the test passes only if this
		// throws nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start_showsBothTabsWithTheirLists() throws Exception {
		TabHost tabs = start();
		System.out.println("Cars:");
		assertEquals(3, rows(shown(CARS, ManufacturersList.class)).size());
		tabs.setCurrentTab(1);
		System.out.println("News:");
		assertEquals(2, rows(shown(NEWS, NewsList.class)).size());
		// Robolectric's TabHost keeps the tabs' specs instead of their views
		assertEquals(CARS, shadowOf(shadowOf(tabs).getSpecByTag("cars")).getContentViewId());
		assertEquals(NEWS, shadowOf(shadowOf(tabs).getSpecByTag("news")).getContentViewId());
		assertNoDialogShows();
		leaveWhileLoading(() -> start());
	}

	@Test
	public void manufacturers_listsEachWithItsPicture() throws Exception {
		start();
		ListView list = shown(CARS, ManufacturersList.class);
		assertEquals(Arrays.asList("BMW | bmw", "Audi | audi", "Volvo | volvo"), rows(list));
		for (int i = 0; i < 3; i++)
			awaitPicture((ImageView) list.getChildAt(i).findViewById(R.id.ivImage));
	}

	@Test
	public void models_ofTheTappedManufacturerOnly_andBack() throws Exception {
		start();
		tap(shown(CARS, ManufacturersList.class), 0);
		ListView list = shown(CARS, ModelsList.class);
		assertEquals(Arrays.asList("BMW X5 | x5", "BMW 320i | 320i"), rows(list));
		assertEquals("http://www.autoportal.example/manufacturers/bmw/x5/thumb-x5-1.jpg",
				((ModelsList) fragment(CARS)).modelsList.get(0).get(ModelsList.TAG_IMAGE));
		awaitPicture((ImageView) list.getChildAt(0).findViewById(R.id.ivImage));

		activity.onBackPressed();
		ListView manufacturers = shown(CARS, ManufacturersList.class);
		assertEquals(3, rows(manufacturers).size());
		leaveWhileLoading(() -> tap(manufacturers, 0));
	}

	@Test
	public void model_showsInfoAndGalleryAndFullSizePhoto() throws Exception {
		start();
		tap(shown(CARS, ManufacturersList.class), 0);
		tap(shown(CARS, ModelsList.class), 0);
		// the grid sits in a ScrollView and must show all its 4 cells, not one row of 3
		await(() -> fragment(CARS) instanceof Model && ((Model) fragment(CARS)).gvImages.getChildCount() == 4);
		Model model = (Model) fragment(CARS);
		assertEquals("BMW X5", model.tvModelTitle.getText().toString());
		assertEquals(4f, model.rbRating.getRating(), 0f);
		assertEquals("A large SUV.", model.tvText.getText().toString());

		// The second cell must open the photo from the full-size list at the same position, read
		// from the loader's view-to-url map.
		model.gvImages.getChildAt(1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView photo = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.autoportal.example/manufacturers/bmw/x5/x5-2.jpg",
				((ModelLazyAdapter) model.gvImages.getAdapter()).imageLoader.imageViews.get(photo));
		awaitPicture(photo);

		// a model whose text is null leaves the text empty
		dialog.dismiss();
		activity.onBackPressed();
		tap(shown(CARS, ModelsList.class), 1);
		// The second model has two pictures, so the grid must show both cells.
		await(() -> fragment(CARS) instanceof Model && ((Model) fragment(CARS)).gvImages.getChildCount() == 2);
		model = (Model) fragment(CARS);
		assertEquals("BMW 320i", model.tvModelTitle.getText().toString());
		assertEquals("", model.tvText.getText().toString());

		activity.onBackPressed();
		ListView models = shown(CARS, ModelsList.class);
		leaveWhileLoading(() -> tap(models, 0));
	}

	@Test
	public void news_listsEachItem() throws Exception {
		start().setCurrentTab(1);
		assertEquals(Arrays.asList("New X5 shown | The X5 comes back", "Audi prices | Audi lowers prices"),
				rows(shown(NEWS, NewsList.class)));
	}

	@Test
	public void newsItem_showsTitleTextAndPicture() throws Exception {
		start().setCurrentTab(1);
		tap(shown(NEWS, NewsList.class), 1);
		await(() -> fragment(NEWS) instanceof SingleNews
				&& ((SingleNews) fragment(NEWS)).tvNewsTitle.getText().length() > 0);
		SingleNews news = (SingleNews) fragment(NEWS);
		assertEquals("Audi prices", news.tvNewsTitle.getText().toString());
		assertEquals("Prices go down.", news.tvNewsText.getText().toString());
		awaitPicture(news.ivNewsImage);

		activity.onBackPressed();
		ListView list = shown(NEWS, NewsList.class);
		leaveWhileLoading(() -> tap(list, 0));
	}

	@Test
	public void imageLoader_aViewKeepsTheLastUrlItWasGiven() throws Exception {
		HQImageLoader loader = new HQImageLoader(RuntimeEnvironment.getApplication());
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		String first = "http://www.autoportal.example/manufacturers/bmw.png";
		String last = "http://www.autoportal.example/manufacturers/audi.png";
		loader.DisplayImage(last, view);
		awaitPicture(view);
		// the late picture of an earlier url must not replace the one from the memory cache
		loader.DisplayImage(first, view);
		loader.DisplayImage(last, view);
		await(() -> loader.memoryCache.get(first) != null);
		// Leaves time for first's posted result to reach the main queue before it is run.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// Being the same instance as the cached bitmap proves the view still shows last's picture.
		assertSame(loader.memoryCache.get(last), ((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void siteDown_dialogClosesAndListsStayEmpty() throws Exception {
		// With the server down every request fails, so both lists end with adapters of zero rows
		// and no dialog stays open.
		site.stop(0);
		start();
		assertEquals(0, shown(CARS, ManufacturersList.class).getCount());
		assertEquals(0, shown(NEWS, NewsList.class).getCount());
		assertNoDialogShows();
	}
}
