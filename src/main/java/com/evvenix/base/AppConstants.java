package com.evvenix.base;

import android.os.Environment;

public class AppConstants {
	/** Offline videos are kept here; LocalServer serves the files under it. */
	public static final String SERVER_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/dota/video";
}
