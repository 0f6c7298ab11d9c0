/*
 * Launches SlidingActivity per test, opens the news or advanced screen from the menu, and reads
 * the tab bar and the rows of whichever tab the pager currently shows. User input is simulated:
 * tab taps followed by drawn frames so the pager's scrolling ends, a touch drag on the list for
 * pull-to-refresh, and a footer tap for the next page. The helpers return the latest toast, so
 * tests can check offline, empty, failed and end-of-list reports. One test seeds InfoDbHelper
 * before launch, and another blocks AsyncTask's serial executor with a latch to control when loads
 * finish relative to tab changes. The class runs under a 360 by 1200 dp screen configuration.
 */
package com.evvenix.dota.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.dota.R;
import com.evvenix.dota.activity.InfoDetailActivity;
import com.evvenix.dota.activity.SlidingActivity;
import com.evvenix.dota.common.InfoDbHelper;
import com.evvenix.stub.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** News (start screen) and advanced articles: tabs, pull down and up, the ad banner, opening items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class NewsScreensTest {
	/**
	 * Set by launch; tearDown uses it, so every test calls launch before anything else.
	 */
	private ActivityController<SlidingActivity> controller;
	private SlidingActivity activity;

	@Before
	public void setUp() {
		ApiStandIn.start();
	}

	/** Closes the screen, and with it the stores it opened. */
	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void launch() {
		controller = Robolectric.buildActivity(SlidingActivity.class).setup();
		activity = controller.get();
		Screens.settle();
	}

	private void menu(int entry) {
		activity.findViewById(entry).performClick();
		Screens.settle();
	}

	private View screen(String tag) {
		// Throws NullPointerException when no fragment has that tag yet, so callers open the
		// screen from the menu first.
		return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The list of the tab the pager shows. */
	private ListView list(String tag) {
		ViewPager pager = (ViewPager) screen(tag).findViewById(R.id.fresh_vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset; pages
			// sit side by side, so page 1 starts at one page width and matches once the pager has
			// scrolled by one page width. Mid-scroll, no child matches and null is returned.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return (ListView) pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of view id in the rows of the shown tab; id 0: the tab names. */
	private List<String> texts(String tag, int id) {
		List<String> out = new ArrayList<String>();
		// id 0 selects the tab bar, whose children are themselves text views; any other id is
		// searched for inside each list row.
		ViewGroup parent = id != 0 ? list(tag) : (ViewGroup) screen(tag).findViewById(R.id.linearLayoutMenu);
		for (int i = 0; i < parent.getChildCount(); i++) {
			View text = id == 0 ? parent.getChildAt(i) : parent.getChildAt(i).findViewById(id);
			// Header and footer rows lack the id and are skipped, so only item rows are counted.
			if (text != null) {
				out.add(((TextView) text).getText().toString());
			}
		}
		return out;
	}

	/** Taps a tab, then draws frames so the pager's smooth scroll ends as on a device. */
	private void tab(String tag, int index) {
		((ViewGroup) screen(tag).findViewById(R.id.linearLayoutMenu)).getChildAt(index).performClick();
		Screens.settle();
		View root = activity.getWindow().getDecorView();
		// The pager advances its smooth scroll while drawing, so two drawn frames with settles
		// between let it reach the tapped page.
		for (int i = 0; i < 2; i++) {
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			Screens.settle();
		}
	}

	/** Like tab(), but runs only the main looper, so tasks held back in the background stay there. */
	private void swipe(String tag, int index) {
		((ViewGroup) screen(tag).findViewById(R.id.linearLayoutMenu)).getChildAt(index).performClick();
		View root = activity.getWindow().getDecorView();
		for (int i = 0; i < 3; i++) {
			// Only the main looper is advanced, one second per frame, so background tasks queued
			// behind a blocked executor stay queued.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pull gesture alone; its refresh starts 500 ms later. */
	private void pull(String tag) {
		ListView list = list(tag);
		// from the last row, or below the footer when the list has no rows
		View row = list.getChildAt(list.getChildCount() - 2);
		int y = row.getBottom() > 0 ? row.getTop() + row.getHeight() / 2 : list.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// A 400 px downward drag within 100 ms makes the pull; the refresh itself starts later.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + 400, 0));
	}

	private String pullDown(String tag) {
		ShadowToast.reset();
		pull(tag);
		Screens.settle();
		// Confirms the touch was not taken as a tap on a row.
		assertNull("a pull opens no row", shadowOf(activity).getNextStartedActivity());
		// Null when the refresh raised no toast, which is how a successful refresh reports.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the footer ("查看更多"). */
	private String pullUp(String tag) {
		ShadowToast.reset();
		((View) list(tag).findViewById(R.id.xlistview_footer_hint_textview).getParent().getParent()).performClick();
		Screens.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static Map<String, Object> map(String... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Pairs consecutive arguments as key then value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	public void newsShowsStoredTabsThenRefreshesAndPagesFromTheServer() {
		InfoDbHelper db = new InfoDbHelper(RuntimeEnvironment.getApplication());
		db.open();
		// Seeds the store before launch with two news catalogs and one old item in catalog 1, so
		// the screen has rows to show before any fetch.
		db.saveCatalogs(Arrays.asList(map("ID", "1", "NAME", "官方新闻"), map("ID", "2", "NAME", "赛事")), "news");
		db.saveInfoItems(Arrays.asList(map("ID", "300", "TITLE", "旧消息", "PUBLISHED", "1690000000")), "1", "news");
		db.close();
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the same test.
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network, the first pull reports that no connection was found instead of
		// fetching.
		shadowOf(net).setActiveNetworkInfo(null);
		launch();
		menu(R.id.news);
		assertEquals("新闻资讯", ((TextView) screen("Info").findViewById(R.id.cattype)).getText().toString());
		assertEquals(Arrays.asList("官方新闻", "赛事"), texts("Info", 0));
		assertEquals(Arrays.asList("旧消息"), texts("Info", R.id.textView_title));
		assertEquals("未检测到网络连接", pullDown("Info"));

		shadowOf(net).setActiveNetworkInfo(online);
		// Back online, the refresh succeeds without a toast and replaces the stored row with the
		// server's first page.
		assertNull(pullDown("Info"));
		List<String> page1 = Arrays.asList("新版本更新公告", "新英雄上线", "服务器维护", "节日活动", "开发者访谈");
		assertEquals(page1, texts("Info", R.id.textView_title));
		// Child 0 is the pull header; a height of 0 means it collapsed after the refresh.
		assertEquals("the pull header hides again", 0, list("Info").getChildAt(0).getHeight());
		// 1700000600 seconds times 1000 gives the milliseconds of the newest item's date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1700000600000L)),
				texts("Info", R.id.textView_publishtime).get(0));
		// The footer tap appends the next page, here one more item.
		assertNull(pullUp("Info"));
		List<String> both = new ArrayList<String>(page1);
		both.add("旧版本回顾");
		assertEquals(both, texts("Info", R.id.textView_title));
		// With ApiStandIn stopped, the page load fails and reports an error; the check at the end
		// shows the rows are left unchanged.
		ApiStandIn.stop();
		assertEquals("数据加载失败，请重试", pullUp("Info"));
		ApiStandIn.start();
		// Started again, the next page holds nothing, so the footer reports the end of the list.
		assertEquals("已经到最后咯", pullUp("Info"));
		assertEquals(both, texts("Info", R.id.textView_title));

		// Tab 1 is the second catalog, which loads its own rows.
		tab("Info", 1);
		assertEquals(Arrays.asList("联赛决赛"), texts("Info", R.id.textView_title));
	}

	@Test
	public void freshShowsItsCatalogTabsAndSaysWhenATabHasNoUpdate() {
		launch();
		menu(R.id.fresh);
		assertEquals("高手进阶", ((TextView) screen("Fresh").findViewById(R.id.cattype)).getText().toString());
		assertEquals(Arrays.asList("新手入门", "进阶技巧", "版本解读"), texts("Fresh", 0));
		assertEquals(Arrays.asList("补刀入门", "对线技巧"), texts("Fresh", R.id.textView_title));
		// The third tab has no rows, and a pull on it reports that nothing new came.
		tab("Fresh", 2);
		assertEquals(Arrays.asList(), texts("Fresh", R.id.textView_title));
		assertEquals("暂时没有更新", pullDown("Fresh"));
	}

	@Test
	public void newsListCarriesOneAdBannerThatOpensTheAdsItem() {
		launch();
		menu(R.id.news);
		ListView list = list("Info");
		// The banner is found inside the list, so it is one of the list's header views.
		ImageView banner = (ImageView) list.findViewById(R.id.ad_img);
		assertNotNull(banner.getDrawable());
		pullDown("Info");
		// Still two headers after a refresh, the pull header and the banner, so refreshing does
		// not add another banner.
		assertEquals(2, list.getHeaderViewsCount());
		banner.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("301", opened.getStringExtra("info_id"));
		menu(R.id.fresh);
		// The advanced screen's list has only the pull header and no banner.
		assertEquals(1, list("Fresh").getHeaderViewsCount());
	}

	@Test
	public void loadsFillTheTabTheyBeganOnWhateverTabIsShownWhenTheyEnd() throws Exception {
		launch();
		menu(R.id.news);
		// tab 1's first fetch starts only after a swipe back to tab 0
		CountDownLatch gate = new CountDownLatch(1);
		// Occupies the serial executor until the latch opens, so every AsyncTask queued after it,
		// including tab 1's first fetch, waits.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		// swipe runs only the main looper, so tab 1's fetch stays queued while the pager goes back
		// to tab 0.
		swipe("Info", 1);
		swipe("Info", 0);
		// Releasing the latch lets the held fetch finish while tab 0 is shown; tab 1 must still
		// receive its rows.
		gate.countDown();
		Screens.settle();
		tab("Info", 1);
		assertEquals(Arrays.asList("联赛决赛"), texts("Info", R.id.textView_title));

		// tab 0's pull refresh ends after a swipe to tab 1
		tab("Info", 0);
		pull("Info");
		// 500 ms lets the delayed refresh start; awaitBackground then waits for its fetch without
		// delivering the result on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Screens.awaitBackground(); // the refresh's fetch has run
		// tab() settles, so tab 0's refresh result is delivered while tab 1 is shown, and tab 1's
		// rows must stay as they were.
		tab("Info", 1);
		assertEquals(Arrays.asList("联赛决赛"), texts("Info", R.id.textView_title));
	}

	/** Taps the given rows (0 = first item) and returns the item ids the detail screen was opened with. */
	private List<String> open(String tag, int... rows) {
		ListView list = list(tag);
		List<String> ids = new ArrayList<String>();
		for (int row : rows) {
			// ListView positions count header views, so with 2 headers, row 0 is at position 2.
			int position = row + list.getHeaderViewsCount();
			// getChildAt takes an index among the laid-out children, so the first visible position
			// is subtracted.
			View view = list.getChildAt(position - list.getFirstVisiblePosition());
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(InfoDetailActivity.class.getName(), opened.getComponent().getClassName());
			ids.add(opened.getStringExtra("info_id"));
			// A tapped row's new mark hides at once.
			assertEquals(View.INVISIBLE, view.findViewById(R.id.item_new).getVisibility());
		}
		return ids;
	}

	private List<Boolean> newMarks(String tag) {
		List<Boolean> out = new ArrayList<Boolean>();
		ListView list = list(tag);
		for (int i = 0; i < list.getChildCount(); i++) {
			View mark = list.getChildAt(i).findViewById(R.id.item_new);
			// Rows without a mark, such as headers and the footer, are skipped.
			if (mark != null) {
				out.add(mark.getVisibility() == View.VISIBLE);
			}
		}
		return out;
	}

	@Test
	public void tappedItemsOpenTheirDetailAndStayReadAfterARestart() {
		launch();
		menu(R.id.news);
		assertEquals(Arrays.asList("301", "304"), open("Info", 0, 3));
		menu(R.id.fresh);
		assertEquals(Arrays.asList("311", "313"), open("Fresh", 0, 1));
		// Calling tearDown destroys the first activity, so the second launch reads the marks the
		// first one stored; JUnit's own @After call then closes the second.
		tearDown();

		launch();
		menu(R.id.news);
		// News rows 0 and 3 were tapped, so only those two marks stay off after the restart; both
		// advanced rows were tapped, so neither shows a mark.
		assertEquals(Arrays.asList(false, true, true, false, true), newMarks("Info"));
		menu(R.id.fresh);
		assertEquals(Arrays.asList(false, false), newMarks("Fresh"));
	}
}
