package com.evvenix.base;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Page and event tracking for an analytics service that is not part of this app: it records to
 * the log, with the time each page stayed in front.
 */
public class ActivityTracker {
	private static final String TAG = "ActivityTracker";
	private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

	public static void init(Context context) {
		Log.i(TAG, "session start " + context.getPackageName());
	}

	public static void onResume(Context context) {
		String page = context.getClass().getSimpleName();
		pageStarts.put(page, System.currentTimeMillis());
		Log.i(TAG, "page start " + page);
	}

	public static void onPause(Context context) {
		String page = context.getClass().getSimpleName();
		Long start = pageStarts.remove(page);
		Log.i(TAG, "page end " + page + (start == null ? "" : " after " + (System.currentTimeMillis() - start) + " ms"));
	}

	public static void openPanel(Context context) {
		onEvent(context, "open_panel");
	}

	public static void closePanel(Context context) {
		onEvent(context, "close_panel");
	}

	public static void onEvent(Context context, String event) {
		Log.i(TAG, "event " + event + " on " + context.getClass().getSimpleName());
	}
}
