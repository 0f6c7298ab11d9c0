/*
 * Publishes the application and its context in static fields for code that has no Context, then
 * sets the cache folders.
 */
package com.evvenix.dota;

import android.app.Application;
import android.content.Context;

import com.evvenix.base.AppPaths;

public class GameApplication extends Application {
	public static GameApplication instance;
	public static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		AppPaths.init(this);
	}
}
