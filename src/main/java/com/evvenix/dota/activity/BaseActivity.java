package com.evvenix.dota.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the content screens. It keeps every live instance, so exitAll() can close them all.
 */
public class BaseActivity extends FragmentActivity {
	private static List<Activity> liveActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		liveActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		liveActivities.remove(this);
		super.onDestroy();
	}

	public static void exitAll() {
		for (Activity a : new ArrayList<Activity>(liveActivities)) {
			a.finish();
		}
	}
}
