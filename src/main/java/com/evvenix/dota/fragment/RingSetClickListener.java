package com.evvenix.dota.fragment;

import android.view.View;

import com.evvenix.base.FileCache;
import com.evvenix.dota.R;

import java.util.Map;

class RingSetClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        // Saves the cached path, and the name without its last extension, for the popup buttons to
        // use. "a.mp3" becomes "a"; a name without a dot is kept whole.
        adapter.fragment.ringFilePath = FileCache.getFilePath((new StringBuilder()).append("").append(map.get("ringurl")).toString(), 1);
        adapter.fragment.ringName = (new StringBuilder()).append("").append(map.get("ringname")).toString();
        if(adapter.fragment.ringName.lastIndexOf(".") >= 0)
            adapter.fragment.ringName = adapter.fragment.ringName.substring(0, adapter.fragment.ringName.lastIndexOf("."));
        // 17 is Gravity.CENTER.
        adapter.fragment.popupWindow.showAtLocation((View) adapter.fragment.rootView.findViewById(R.id.ringList), 17, 0, 0);
    }

    final RingListAdapter adapter;
    final Map map;

    RingSetClickListener(RingListAdapter ringListAdapter, Map itemMap)
    {
        adapter = ringListAdapter;
        map = itemMap;
    }
}
