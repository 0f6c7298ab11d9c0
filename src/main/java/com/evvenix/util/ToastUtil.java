/*
 * Shows text as a short toast on GameApplication.appContext.
 */
package com.evvenix.util;

import android.widget.Toast;

import com.evvenix.dota.GameApplication;

public class ToastUtil {
	public static void show(String text) {
		Toast.makeText(GameApplication.appContext, text, Toast.LENGTH_SHORT).show();
	}
}
