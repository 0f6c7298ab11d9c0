/*
 * A side menu that drives a host SlidingActivity. Each entry's click handler casts the host and
 * calls one of its show methods, then records an event name through AppUtils.trackEvent. loggedIn
 * is a static flag, set in onResume from AppUtils.isLoggedIn. The login and personal-center
 * entries use it to choose between showPersonal and onLoggedOut.
 */
package com.evvenix.dota.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.SlidingActivity;

public class LeftFragment extends Fragment {
	View rootView;
	private Activity activity;
	/**
	 * Static, so every instance shares it. It is reset from AppUtils on each onResume.
	 */
	private static boolean loggedIn=false;
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Writes the shared static field, so the new value reaches every instance until the next
	 * onResume overwrites it.
	 */
	public void setLoggedIn(boolean loggedIn) {
		LeftFragment.loggedIn = loggedIn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.game_menu_withid, null);		
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for the menu-state check and for trackEvent. The handlers call getActivity again
		// when they invoke the host's show methods.
		activity = getActivity();
		rootView.findViewById(R.id.login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The login entry acts only while the sliding menu is showing. It then
						// picks the personal page or the logged-out path from loggedIn.
						if (((SlidingActivity) activity).getSlidingMenu()
								.isMenuShowing()) {
							if (loggedIn) {
								((SlidingActivity) getActivity()).showPersonal();
							} else {
								((SlidingActivity) getActivity()).onLoggedOut();
							}
							AppUtils.trackEvent("all", activity);
						}
					}

				});

		// Picks the same branch as the login entry, but without requiring the sliding menu to be
		// showing.
		rootView.findViewById(R.id.personal_center).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (loggedIn) {
							((SlidingActivity) getActivity()).showPersonal();
						} else {
							((SlidingActivity) getActivity()).onLoggedOut();
						}
						AppUtils.trackEvent("personal_center", activity);
					}

				});

		// The news entry opens the host's info view.
		rootView.findViewById(R.id.news).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) getActivity()).showInfo();
						AppUtils.trackEvent("news", activity);
					}

				});
		
		// Opens the host's fresh view and records the event "fresh".
		rootView.findViewById(R.id.fresh).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) getActivity()).showFresh();
						AppUtils.trackEvent("fresh", activity);
					}

				});

		// The video entry opens the host's game albums view.
		rootView.findViewById(R.id.video).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) getActivity()).showGameAlbums();
						AppUtils.trackEvent("video", activity);
					}

				});
		
		// The guide entry opens the host's hero view.
		rootView.findViewById(R.id.guide).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) getActivity()).showHero();
						AppUtils.trackEvent("guide", activity);
					}

				});

		rootView.findViewById(R.id.equipment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) getActivity()).showEquipment();
						AppUtils.trackEvent("equipment", activity);
					}

				});

		// Opens the host's game-around view and records the event "around".
		rootView.findViewById(R.id.around).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							((SlidingActivity) getActivity()).showGameAround();
						AppUtils.trackEvent("around", activity);
					}

				});

		rootView.findViewById(R.id.setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SlidingActivity) getActivity()).showSetting();
						AppUtils.trackEvent("setting", activity);
					}

				});

	}

	@Override
	public void onResume() {
		// loggedIn is refreshed from the login state here, so the click handlers act on the status
		// as of this call.
		super.onResume();
		// True from AppUtils makes the next login or personal-center tap open the personal page.
		// False sends it to onLoggedOut.
		if (AppUtils.isLoggedIn(activity)) {
			loggedIn = true;
			
		} else {
			loggedIn = false;
		}
	}

}
