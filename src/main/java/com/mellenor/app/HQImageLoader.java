/*
 * Shows pictures from URLs in ImageViews without blocking the main thread. DisplayImage first
 * records the url the view was last given, then sets the picture at once on an LRU cache hit. On a
 * miss it downloads and decodes on the shared pool, caches the bitmap and posts it to the main
 * thread, where it is set only if the view still maps to that url.
 */
package com.mellenor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HQImageLoader {

	// the pictures last shown, up to an eighth of the app's memory, in kB
	LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		// Entries weigh in kB to match the kB budget; a 64x48 bitmap at 4 bytes per pixel is 12288
		// bytes, so it weighs 12.
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};
	// the url each view was last given
	Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	// one pool for all loaders: a fixed pool never ends its threads
	static ExecutorService executorService = Executors.newFixedThreadPool(5);
	Handler handler;

	public HQImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// Undecodable data gives a null bitmap, which is left out of the cache but
					// still posted.
					if (bitmap != null)
						memoryCache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							if (url.equals(imageViews.get(imageView)))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("HQImageLoader", "Couldn't load " + url, e);
				}
			}
		});
	}
}
