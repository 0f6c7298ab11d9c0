/*
 * Starts playback for one row: it shows the fragment's loading dialog, then hands the row, its set
 * button and its position to a RingPlayThread.
 */
package com.evvenix.dota.fragment;

import android.view.View;
import android.widget.ImageButton;

import java.util.Map;

class RingPlayListener implements View.OnClickListener {
	RingPlayListener(RingAdapter adapter, Map item, ImageButton button,
			int position) {
		super();
		this.adapter = adapter;
		this.item = item;
		this.button = button;
		this.position = position;
	}

	final Map item;
	final RingAdapter adapter;
	final ImageButton button;
	final int position;

	@Override
	public void onClick(View v) {
		// PlayHandler dismisses this dialog when it handles the thread's first message.
		adapter.fragment.loading.show();
		new RingPlayThread(this).start();

	}
}
