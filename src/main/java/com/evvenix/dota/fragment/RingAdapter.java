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
 * Shows the set button only for rings already cached locally or already played. checkedStates is
 * keyed by row position.
 */
class RingAdapter extends BindingSimpleAdapter {
	public Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

	RingAdapter(HeroAroundFragment context,
			Context ctx, List data, int layout,
			String[] from, int[] views) {
		
		super(ctx,data,layout,from,views);
		fragment = context;
	}
	
	@Override
	public void bindView(View v,int position){
		
		// Reads fragment.ringItems by position, so it must be the same list the adapter was built
		// with.
		Map RingMaster = (Map) fragment.ringItems.get(position);
		if(FileCache.exists(
				""+RingMaster.get("ringurl"),
				1)){
			checkedStates.put(position, true);
		}else{
			checkedStates.put(position, false);
		}
		
		ImageButton setRingBtn = (ImageButton) v
				.findViewById(R.id.set_ring_btn);
		ImageButton playBtn = (ImageButton) v.findViewById(R.id.play_btn);
		setRingBtn.setOnClickListener(new RingSetListener(this, RingMaster));
		
		int setBtnVisibility = checkedStates.get(position) ? View.VISIBLE : View.INVISIBLE;
		setRingBtn.setVisibility(setBtnVisibility);
		
		
		playBtn.setOnClickListener(new RingPlayListener(this,RingMaster,setRingBtn,position));
	}
	
	final HeroAroundFragment fragment;
}
