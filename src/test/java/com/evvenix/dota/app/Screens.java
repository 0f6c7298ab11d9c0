package com.evvenix.dota.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/** Test support: lets the app's background tasks and main looper run, and reads what is shown. */
public class Screens {
	/** Runs the main looper until nothing has been posted for a while (background tasks included). */
	public static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, i = 0; quiet < 12 && i < 1000; i++) {
			boolean ran = !shadowOf(Looper.getMainLooper()).isIdle() || tasks.getActiveCount() > 0
					|| !tasks.getQueue().isEmpty();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			quiet = ran ? 0 : quiet + 1;
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits until the tasks started so far have run in the background, without running the main looper. */
	public static void awaitBackground() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	/** Makes a network of the given ConnectivityManager type the active one; null: no network. */
	public static void network(Integer type) {
		NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The texts of the shown text views under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown() || view.getHeight() == 0) { // hidden, or squeezed to nothing (a closed pull header)
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
