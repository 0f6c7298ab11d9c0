/*
 * Drives two custom widgets with real touch events inside a Robolectric activity. XListView is
 * checked for a hidden header, a pull-down that refreshes once, and a footer that loads more only
 * once until stopLoadMore is called. SlidingMenu is checked so that dragging opens only the side
 * allowed by setCanSliding and toggleMenu closes it again.
 */
package com.evvenix.dota.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvenix.dota.R;
import com.evvenix.widget.SlidingMenu;
import com.evvenix.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Sends down, one move and up, 50 ms apart, all with the same down time t. The whole distance
	 * arrives in the single move event.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void xListViewPullDownRefreshesAndFooterTapLoadsMoreOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		// Index 0 counts onRefresh calls and index 1 counts onLoadMore calls.
		final int[] calls = new int[2];
		list.setOnXListViewListener(new XListView.OnXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildAt(0).getHeight()); // the pull header stays hidden until pulled

		// A drag from y 10 to y 400 pulls the header far enough to refresh exactly once.
		drag(list, 10, 10, 10, 400);
		assertEquals(1, calls[0]);

		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer view the click goes to is the grandparent of its hint text view.
		View footer = (View) hint.getParent().getParent();
		footer.performClick();
		// The second click arrives while loading is in progress and adds no call. The hint then
		// shows the loading text.
		footer.performClick();
		assertEquals(1, calls[1]);
		assertEquals("正在加载...", hint.getText().toString());
		list.stopLoadMore();
		// After stopLoadMore a click loads again, bringing the count to 2.
		footer.performClick();
		assertEquals(2, calls[1]);
	}

	@Test
	public void slidingMenuDragOpensOnlyAllowedSideAndToggleCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlidingMenu menu = new SlidingMenu(activity, null);
		View center = new View(activity);
		menu.setLeftView(new View(activity));
		menu.setRightView(new View(activity));
		menu.setCenterView(center);
		// The left side may slide open and the right may not.
		menu.setCanSliding(true, false);
		activity.setContentView(menu);
		shadowOf(Looper.getMainLooper()).idle();

		// A right-to-left drag would reveal the right view, so the menu stays closed.
		drag(menu, 300, 100, 10, 100);
		assertFalse(menu.isMenuShowing());

		drag(menu, 10, 100, 300, 100);
		assertTrue(menu.isMenuShowing());
		// Idling lets the open animation finish, after which the center view has moved right.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.getLeft() > 0);

		menu.toggleMenu();
		assertFalse(menu.isMenuShowing());
	}
}
