package com.evvenix.base;

import android.content.Context;

/**
 * Folders of the app's caches, set from the application's cache folder when the app starts.
 */
public class AppPaths {
	public static String dataCacheDir;
	public static String imageCacheDir;

	public static void init(Context context) {
		String root = context.getCacheDir().getPath();
		dataCacheDir = root + "/data";
		imageCacheDir = root + "/image";
	}
}
