/*
 * Opens the set-as popup for one ring row after storing the row's cache path and display name on
 * the fragment, where the popup's buttons read them.
 */
package com.evvenix.dota.fragment;

import android.view.Gravity;
import android.view.View;

import com.evvenix.base.FileCache;
import com.evvenix.dota.R;

import java.util.Map;

class RingSetListener implements View.OnClickListener {
	RingSetListener(RingAdapter adapter, Map item) {
		super();
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		adapter.fragment.ringFilePath = FileCache.getFilePath(
				"" + item.get("ringurl"), 1);
		// The name comes from the row's ringname; for example, "a.b.mp3" ends as "a.b" because the
		// cut is at the last dot.
		adapter.fragment.ringName = "" + item.get("ringname");
		// Strips the extension. A name without a dot is kept whole.
		if (adapter.fragment.ringName.lastIndexOf(".") >= 0)
			adapter.fragment.ringName = adapter.fragment.ringName.substring(0,
					adapter.fragment.ringName.lastIndexOf("."));

		// Centred over the ring list; the popup is full screen, so the anchor only supplies the
		// window.
		adapter.fragment.popupWindow.showAtLocation(
				(View) adapter.fragment.rootView.findViewById(R.id.ringList),
				Gravity.CENTER, 0, 0);

	}

	final RingAdapter adapter;
	final Map item;
}
