package com.evvenix.dota.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.evvenix.dota.R;
import com.evvenix.dota.activity.SlidingActivity;
import com.evvenix.stub.ApiStandIn;
import com.evvenix.widget.SlidingMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The equipment screen (menu "equipment") with the API stand-in serving. */
@RunWith(RobolectricTestRunner.class)
public class EquipmentScreenTest {
	private SlidingActivity activity;
	private final List<ActivityController<SlidingActivity>> launched = new ArrayList<ActivityController<SlidingActivity>>();

	@Before
	public void startStandIn() {
		ApiStandIn.start();
	}

	/** Ends the activities, so that their screens close the databases they opened. */
	@After
	public void finish() {
		for (ActivityController<SlidingActivity> controller : launched) {
			controller.pause().stop().destroy();
		}
	}

	/** Starts the app, taps the menu entry "equipment" and returns the screen's view. */
	private View open() {
		launched.add(Robolectric.buildActivity(SlidingActivity.class).setup());
		activity = launched.get(launched.size() - 1).get();
		Screens.settle();
		activity.findViewById(R.id.equipment).performClick();
		Screens.settle();
		return activity.getSupportFragmentManager().findFragmentByTag(SlidingActivity.TAG_EQUIPMENT).getView();
	}

	/** The grid of page i (pages lie side by side, one pager width apart). */
	private static GridView page(View root, int i) {
		ViewPager pager = (ViewPager) root.findViewById(R.id.equip_vPager);
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
				return (GridView) pager.getChildAt(c);
			}
		}
		return null;
	}

	private static void select(View root, int page) {
		((ViewPager) root.findViewById(R.id.equip_vPager)).setCurrentItem(page);
		Screens.settle();
	}

	/** A drag to the right across the top bar; true when it opened the side menu (closed again). */
	private boolean dragOpensMenu() {
		SlidingMenu menu = (SlidingMenu) activity.findViewById(R.id.slidingMenu);
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 20, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 20, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, 20, 0));
		boolean open = menu.isMenuShowing();
		if (open) {
			menu.toggleMenu();
		}
		return open;
	}

	@Test
	public void tabsShowStoredCategoriesWithTheirItemsAndOnlyTheFirstPageLetsTheMenuSlide() {
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		View root = open(); // mobile: nothing is fetched, so there is nothing to filter
		root.findViewById(R.id.filiter_btn).performClick();
		assertEquals("暂无子分类", ShadowToast.getTextOfLatestToast());
		Screens.network(ConnectivityManager.TYPE_WIFI);
		root = open(); // wifi: the server's categories and items are stored and shown
		assertEquals(Arrays.asList("属性", "功能", "消耗品"), Screens.texts(root.findViewById(R.id.linearLayoutMenu)));

		root = open(); // next visit: the stored tabs
		assertEquals(Arrays.asList("属性", "功能", "消耗品"), Screens.texts(root.findViewById(R.id.linearLayoutMenu)));
		GridView grid = page(root, 0);
		assertEquals(4, grid.getNumColumns());
		assertEquals(Arrays.asList("力量腰带", "刃甲", "风灵之纹"), Screens.texts(grid));
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.cell_img)).getDrawable());
		assertEquals(Arrays.asList("回复戒指", "跳刀"), Screens.texts(page(root, 1)));
		assertTrue(dragOpensMenu());

		select(root, 1);
		assertFalse(dragOpensMenu());
		select(root, 0);
		// the news screen's second page locks the menu; showing equipment again brings its state back
		activity.findViewById(R.id.news).performClick();
		((ViewPager) activity.findViewById(R.id.fresh_vPager)).setCurrentItem(1);
		Screens.settle();
		assertFalse(dragOpensMenu());
		activity.findViewById(R.id.equipment).performClick();
		Screens.settle();
		assertTrue(dragOpensMenu());
	}

	@Test
	public void filtersKeepItemsHoldingAllSelectedOnesAndPageChangeClosesThePanel() throws Exception {
		Screens.network(ConnectivityManager.TYPE_WIFI);
		open();
		View root = open();
		root.findViewById(R.id.filiter_btn).performClick();
		Screens.settle();
		View panel = root.findViewById(R.id.equip_filter);
		GridView filters = (GridView) root.findViewById(R.id.equip_grid_filiter);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(Arrays.asList("力量", "敏捷", "智力"), Screens.texts(filters));

		List<String> shown = null;
		for (int tap : new int[] { 0, 2, 1 }) { // 力量, then 智力, then 敏捷
			filters.getChildAt(tap).performClick();
			if (tap == 2) { // the shown results stay as they are until the new ones are bound
				Screens.awaitBackground();
				assertEquals(2, page(root, 0).getAdapter().getCount());
			}
			Screens.settle();
			shown = Screens.texts(page(root, 0));
			if (tap == 0) {
				assertEquals(Arrays.asList("力量腰带", "刃甲"), shown);
			}
		}
		assertEquals(Arrays.asList("刃甲"), shown);
		assertEquals("暂无符合要求的结果", ShadowToast.getTextOfLatestToast());

		for (int tap : new int[] { 0, 1, 2 }) {
			filters.getChildAt(tap).performClick();
			Screens.settle();
		}
		assertEquals(Arrays.asList("力量腰带", "刃甲", "风灵之纹"), Screens.texts(page(root, 0)));

		select(root, 2);
		assertEquals(View.GONE, panel.getVisibility());
		root.findViewById(R.id.filiter_btn).performClick();
		assertEquals("暂无子分类", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, panel.getVisibility());
	}
}
