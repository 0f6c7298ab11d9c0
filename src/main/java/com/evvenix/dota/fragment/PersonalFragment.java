/*
 * Personal page: onCreateView shows the nickname stored by the login page. The log-out button
 * wipes every stored user value before telling the host onLoggedOut, so UserManager.getUserId
 * returns "" from then on.
 */
package com.evvenix.dota.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.dota.R;
import com.evvenix.dota.utils.UserManager;

/**
 * Personal page: the nickname of the logged-in user and a log-out button.
 */
public class PersonalFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.personal_page, null);
		// The nickname is read once, when the view is built, so a later change in storage doesn't
		// update the label.
		UserManager userManager = new UserManager(getActivity());
		((TextView) rootView.findViewById(R.id.headUsername)).setText(userManager.get("nickname"));
		userManager.close();
		rootView.findViewById(R.id.log_out_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clear removes every key of the "user" store, not only the three keys the login
				// page writes.
				UserManager userManager = new UserManager(activity);
				userManager.clear();
				userManager.close();
				activity.onLoggedOut();
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
