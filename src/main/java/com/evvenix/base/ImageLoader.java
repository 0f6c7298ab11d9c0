package com.evvenix.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures for image views: off the main thread it fetches the file through FileCache (or an
 * asset bundled with the app) and decodes it, then hands the bitmap to the listener on the main
 * thread. Decoded bitmaps are kept in a small in-memory cache per loader.
 */
public class ImageLoader {

	/** Called on the main thread once the picture of url is decoded. */
	public interface ImageListener {
		void onImageLoaded(ImageView view, Bitmap bitmap);
	}

	private static final ImageListener DEFAULT_LISTENER = new DefaultImageListener();

	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/** Shows the picture of url in view; a null listener sets the bitmap on the view. */
	public void displayImage(ImageView view, String url, ImageListener listener) {
		loadImage(view, url, listener, null, null);
	}

	/**
	 * Like displayImage, but first looks for the file named as the last part of url under
	 * assetDir in the app's assets (when context is given) before downloading it.
	 */
	public void loadImage(final ImageView view, final String url, ImageListener listener,
			final Context context, final String assetDir) {
		final ImageListener target = listener != null ? listener : DEFAULT_LISTENER;
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			target.onImageLoaded(view, cached);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				if (context != null) {
					String name = assetDir + url.substring(url.lastIndexOf('/') + 1);
					try {
						InputStream in = context.getAssets().open(name);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (IOException e) {
						// not bundled: downloaded below
					}
				}
				if (bitmap == null) {
					String path = FileCache.getFilePath(url, 0);
					if (path != null) {
						bitmap = BitmapFactory.decodeFile(path);
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
					target.onImageLoaded(view, bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
