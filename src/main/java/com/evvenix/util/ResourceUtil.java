package com.evvenix.util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; -1 when there is no such resource.
 */
public class ResourceUtil {
	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	private static int getId(Context context, String name, String type) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return id == 0 ? -1 : id;
	}
}
