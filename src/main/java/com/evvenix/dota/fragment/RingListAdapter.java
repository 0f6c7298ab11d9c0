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

/**
 * Ring row adapter. checkedStates records, per position, whether the ring file is cached with type
 * 1, which decides whether the set button is shown.
 */
class RingListAdapter extends BindingSimpleAdapter
{

	@Override
	public void bindView(final View convertView, final int position)
	{
		Map map = (Map)fragment.ringItems.get(position);
		if(FileCache.exists((new StringBuilder()).append("").append(map.get("ringurl")).toString(), 1))
			checkedStates.put(Integer.valueOf(position), Boolean.valueOf(true));
		else
			checkedStates.put(Integer.valueOf(position), Boolean.valueOf(false));
		ImageButton setButton = (ImageButton)convertView.findViewById(R.id.set_ring_btn);
		ImageButton playButton = (ImageButton)convertView.findViewById(R.id.play_btn);
		setButton.setOnClickListener(new RingSetClickListener(this, map));
		// 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden button still keeps its space in
		// the row.
		setButton.setVisibility(((Boolean)checkedStates.get(Integer.valueOf(position))).booleanValue() ? 0 : 4);
		playButton.setOnClickListener(new PlayClickListener(this, map, setButton, position));
		convertView.setOnTouchListener(new ItemTouchListener(this));
	}

	final GameAroundFragment fragment;
	public Map<Integer, Boolean> checkedStates;

	RingListAdapter(GameAroundFragment mainfragment, Context context, List list, int resource, String from[], int to[])
	{
		super(context, list, resource, from, to);
		checkedStates = new HashMap<Integer, Boolean>();
		fragment = mainfragment;
	}
}
