/*
 * Looks up a row's cached ring file path with FileCache on a separate thread, stores it in the
 * fragment's ringFilePath, and posts work to a PlayHandler bound to the main looper. Message 0
 * plays the path, and message 2 shows the row's set button and marks the row in checkedStates.
 */
package com.evvenix.dota.fragment;

import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;

import com.evvenix.base.FileCache;

class PlayThread extends Thread
{

    @Override
    public void run()
    {
        Looper.prepare();
        playHandler = clickListener.adapter.fragment.new PlayHandler(Looper.getMainLooper());
        clickListener.adapter.fragment.ringFilePath = FileCache.getFilePath(String.valueOf(clickListener.item.get("ringurl")), 1);
        String path = clickListener.adapter.fragment.ringFilePath;
        playHandler.removeMessages(0);
        playHandler.sendMessage(playHandler.obtainMessage(0, 1, 1, path));
        // The set button is shown and the row marked only when external storage is mounted and the
        // path is not null; the checkedStates entry holds until bindView works it out again from
        // FileCache.exists.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && clickListener.adapter.fragment.ringFilePath != null)
        {
            ImageButton setButton = clickListener.button;
            playHandler.removeMessages(2);
            playHandler.sendMessage(playHandler.obtainMessage(2, 1, 1, setButton));
            clickListener.adapter.checkedStates.put(clickListener.position, true);
        }
        // Nothing is handled on this thread's own looper, so it is quit and loop() returns at once.
        Looper.myLooper().quit();
        Looper.loop();
    }

    final PlayClickListener clickListener;
    private GameAroundFragment.PlayHandler playHandler;

    PlayThread(PlayClickListener playClickListener)
    {
        clickListener = playClickListener;
        playHandler = null;
    }

}
