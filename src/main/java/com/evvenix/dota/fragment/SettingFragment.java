/*
 * Settings page whose single clear-cache entry does no work itself: a click only calls the host
 * activity's confirmClearCache, which decides whether and how the cache is cleared.
 */
package com.evvenix.dota.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.dota.R;

/**
 * Settings page: its one entry asks the host to clear the cache.
 */
public class SettingFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setting_page, null);
		// The listener reads the activity field when it is clicked, not when it is wired.
		rootView.findViewById(R.id.clear_cache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.confirmClearCache();
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
