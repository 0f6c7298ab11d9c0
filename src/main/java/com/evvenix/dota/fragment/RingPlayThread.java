package com.evvenix.dota.fragment;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;

import com.evvenix.base.FileCache;

/**
 * Resolves the local ring path and posts a play message and a show-button message to a PlayHandler
 * on the main looper.
 */
class RingPlayThread extends Thread {

	private HeroAroundFragment.PlayHandler handler = null;

	RingPlayThread(RingPlayListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Looper.prepare();

		// The handler is bound to the main looper, so playback and button updates run on the UI thread
		handler = listener.adapter.fragment.new PlayHandler(Looper.getMainLooper());

		listener.adapter.fragment.ringFilePath = FileCache
				.getFilePath(""
						+ listener.item.get("ringurl"),
						1);

		String path = listener.adapter.fragment.ringFilePath;

		Message msg_0 = handler.obtainMessage();
		msg_0.arg1 = 1;
		msg_0.arg2 = 1;
		msg_0.what = 0;
		msg_0.obj = path;
		handler.removeMessages(0);
		handler.sendMessage(msg_0);

		// The button is shown only when external storage is mounted and the path is not null. The
		// row is recorded as checked so a rebind keeps the button visible.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			if (listener.adapter.fragment.ringFilePath != null) {
				ImageButton currentBtn = listener.button;

				Message msg_2 = handler.obtainMessage();
				msg_2.arg1 = 1;
				msg_2.arg2 = 1;
				msg_2.what = 2;
				msg_2.obj = currentBtn;
				handler.removeMessages(2);
				handler.sendMessage(msg_2);

				listener.adapter.checkedStates
						.put(listener.position, true);
			}
		}
		// Nothing is handled on this thread's own looper, so it is quit and loop() returns at once.
		Looper.myLooper().quit();
		Looper.loop();
	}

	final RingPlayListener listener;
}
