/*
 * Binds each ring row: the set button is visible only for rows whose ring file is already in
 * FileCache, and each bind attaches new set, play and touch listeners carrying that row's item map
 * and position. checkedStates maps each row position to that visibility, and PlayThread sets it
 * too.
 */
package com.evvenix.dota.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.evvenix.base.FileCache;
import com.evvenix.dota.R;
import com.evvenix.dota.adapter.BindingSimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RingListAdapter extends BindingSimpleAdapter
{

	@Override
	public void bindView(final View convertView, final int position)
	{
		// Reads fragment.ringItems rather than the data passed to the constructor;
		// refreshRingAdapter passes that same list.
		Map<String, Object> item = fragment.ringItems.get(position);
		if(FileCache.exists(String.valueOf(item.get("ringurl")), 1))
			checkedStates.put(position, true);
		else
			checkedStates.put(position, false);
		ImageButton setButton = (ImageButton)convertView.findViewById(R.id.set_ring_btn);
		ImageButton playButton = (ImageButton)convertView.findViewById(R.id.play_btn);
		setButton.setOnClickListener(new RingSetClickListener(this, item));
		// INVISIBLE rather than GONE, so a hidden button still keeps its space in the row.
		setButton.setVisibility(checkedStates.get(position) ? View.VISIBLE : View.INVISIBLE);
		playButton.setOnClickListener(new PlayClickListener(this, item, setButton, position));
		convertView.setOnTouchListener(new ItemTouchListener(this));
	}

	final GameAroundFragment fragment;
	/**
	 * Keyed by row position; bindView overwrites the entry on every bind, so it reflects the cache
	 * as it was at bind time.
	 */
	public Map<Integer, Boolean> checkedStates;

	RingListAdapter(GameAroundFragment fragment, Context context, List data, int resource, String from[], int to[])
	{
		super(context, data, resource, from, to);
		checkedStates = new HashMap<Integer, Boolean>();
		this.fragment = fragment;
	}
}
