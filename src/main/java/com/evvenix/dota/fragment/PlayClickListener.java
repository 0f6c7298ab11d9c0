/*
 * Play-button listener for one ring row: it shows the fragment's shared loadingDialog and starts a
 * PlayThread that reads item, button and position from this listener; PlayHandler later dismisses
 * the dialog.
 */
package com.evvenix.dota.fragment;

import android.view.View;
import android.widget.ImageButton;

import java.util.Map;

class PlayClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        adapter.fragment.loadingDialog.show();
        (new PlayThread(this)).start();
    }

    final RingListAdapter adapter;
    final ImageButton button;
    final Map item;
    final int position;

    PlayClickListener(RingListAdapter ringListAdapter, Map itemMap, ImageButton setButton, int itemPosition)
    {
        adapter = ringListAdapter;
        item = itemMap;
        button = setButton;
        position = itemPosition;
    }
}
