package com.evvenix.dota.fragment;

import android.view.Gravity;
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
        adapter.fragment.ringFilePath = FileCache.getFilePath(String.valueOf(item.get("ringurl")), 1);
        adapter.fragment.ringName = String.valueOf(item.get("ringname"));
        if(adapter.fragment.ringName.lastIndexOf(".") >= 0)
            adapter.fragment.ringName = adapter.fragment.ringName.substring(0, adapter.fragment.ringName.lastIndexOf("."));
        adapter.fragment.popupWindow.showAtLocation((View) adapter.fragment.rootView.findViewById(R.id.ringList), Gravity.CENTER, 0, 0);
    }

    final RingListAdapter adapter;
    final Map item;

    RingSetClickListener(RingListAdapter ringListAdapter, Map itemMap)
    {
        adapter = ringListAdapter;
        item = itemMap;
    }
}
