package com.evvenix.dota.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.dota.R;
import com.evvenix.dota.activity.SlidingActivity;

/**
 * Base fragment Provide common implements for all fragments
 * 
 */
public class BaseFragment extends Fragment {

	/**
	 * Set in onActivityCreated by casting getActivity() to SlidingActivity, so any other result type throws
	 * ClassCastException.
	 */
	protected SlidingActivity activity;
	protected View rootView;

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		activity = (SlidingActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// Subclasses must assign rootView before calling this method; if it is null, no listeners
		// are bound and null is returned.
		if (rootView != null) {
			View menu = rootView.findViewById(R.id.banner_menu);
			if (menu != null) {
				menu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activity.toggleSlidingMenu();
					}
				});
			}

			// a tap on the page toggles the sliding menu if it is showing
			rootView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity.getSlidingMenu().isMenuShowing())
						activity.toggleSlidingMenu();
				}
			});
		}
		return rootView;
	}

}
