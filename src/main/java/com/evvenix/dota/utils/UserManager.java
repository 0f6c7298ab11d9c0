package com.evvenix.dota.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvenix.dota.GameApplication;

/**
 * The logged-in user (keys "userid", "token", "nickname"), kept in SharedPreferences. A manager is
 * not used after close().
 */
public class UserManager {
	private static final String PREFS_NAME = "user";
	private SharedPreferences prefs;

	public UserManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/** Forgets the user (log out). */
	public void clear() {
		prefs.edit().clear().commit();
	}

	public void close() {
		prefs = null;
	}

	/** The logged-in user's id, "" when nobody is logged in. */
	public static String getUserId() {
		UserManager manager = new UserManager(GameApplication.appContext);
		String userId = manager.get("userid");
		manager.close();
		return userId == null ? "" : userId;
	}
}
