/*
 * Touch listener for each ring row: it closes the fragment's sliding menu if it is showing, and
 * returning true consumes the touch, so the row gets no further touch handling.
 */
package com.evvenix.dota.fragment;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener
    implements android.view.View.OnTouchListener
{

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        if(adapter.fragment.activity.getSlidingMenu().isMenuShowing())
            adapter.fragment.activity.toggleSlidingMenu();
        Log.i("touch", "convertView");
        return true;
    }

    final RingListAdapter adapter;

    ItemTouchListener(RingListAdapter ringListAdapter)
    {
        adapter = ringListAdapter;
    }
}
