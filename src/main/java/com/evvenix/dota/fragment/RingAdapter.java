/*
 * Binds ring rows for HeroAroundFragment. A row's set-as button shows only when its ring is
 * already in FileCache, and its play button gets a RingPlayListener that can reveal that button
 * after playback.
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

class RingAdapter extends BindingSimpleAdapter {
	/**
	 * Keyed by list position and rebuilt on each bindView from FileCache, so a true written by
	 * RingPlayThread lasts only until the row is bound again.
	 */
	public Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	RingAdapter(HeroAroundFragment fragment,
			Context context, List data, int layout,
			String[] from, int[] views) {
		
		super(context,data,layout,from,views);
		this.fragment = fragment;
	}
	
	@Override
	public void bindView(View convertView,int position){
		
		Map<String, Object> item = fragment.ringItems.get(position);
		if(FileCache.exists(
				""+item.get("ringurl"),
				1)){
			checkedStates.put(position, true);
		}else{
			checkedStates.put(position, false);
		}
		
		ImageButton setRingBtn = (ImageButton) convertView
				.findViewById(R.id.set_ring_btn);
		ImageButton playBtn = (ImageButton) convertView.findViewById(R.id.play_btn);
		setRingBtn.setOnClickListener(new RingSetListener(this, item));
		
		int setBtnVisibility = checkedStates.get(position) ? View.VISIBLE : View.INVISIBLE;
		setRingBtn.setVisibility(setBtnVisibility);
		
		
		playBtn.setOnClickListener(new RingPlayListener(this,item,setRingBtn,position));
	}
	
	/**
	 * The listeners read ringItems, the loading dialog, the popup and the ring fields through this
	 * fragment.
	 */
	final HeroAroundFragment fragment;
}
