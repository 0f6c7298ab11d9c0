/*
 * Tests the hero list, favourites, hero detail, skill, equipment-set and guide screens against one
 * ApiStandIn that runs for the whole class. Server-side state such as registered users and
 * favourites therefore carries from test to test. Activities are launched through open, recorded
 * in a static list, and destroyed after each test. Screens.network picks the connection type, and
 * offline also empties the data cache, so that screens must fall back to what their database
 * tables hold.
 */
package com.evvenix.dota.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.evvenix.base.AppPaths;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.HeroEquipmentDetailActivity;
import com.evvenix.dota.activity.HeroUniteActivity;
import com.evvenix.dota.activity.SkillDetailActivity;
import com.evvenix.dota.activity.SlidingActivity;
import com.evvenix.dota.common.InfoDbHelper;
import com.evvenix.dota.utils.UserManager;
import com.evvenix.model.LoginModel;
import com.evvenix.net.ApiService;
import com.evvenix.stub.ApiStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Issue 5: the hero list, its filter and favourites, the hero detail tabs, skill and equipment-set details. */
@RunWith(RobolectricTestRunner.class)
public class HeroScreensTest {
	/**
	 * Static because open and the other helpers are static. closeScreens destroys and clears the
	 * list after every test.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void server() {
		ApiStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		ApiStandIn.stop();
	}

	/** No network and no cached answers: requests fail, screens fall back to their tables. */
	private static void offline() {
		// null leaves the device with no active network at all.
		Screens.network(null);
		// Only the directory's direct entries are removed, and File.delete does not remove a
		// subdirectory that still has files in it.
		for (File f : new File(AppPaths.dataCacheDir).listFiles()) {
			f.delete();
		}
	}

	/** Starts the app and taps the menu's heroes entry; returns the hero list's pager. */
	private static ViewPager openHeroes() {
		SlidingActivity main = open(SlidingActivity.class, null);
		// The menu entry with id guide shows the hero list fragment, which is tagged "Hero".
		main.findViewById(R.id.guide).performClick();
		Screens.settle();
		return (ViewPager) main.getSupportFragmentManager().findFragmentByTag("Hero").getView()
				.findViewById(R.id.hero_vPager);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs the activity through create, start and resume. settle then waits for its
		// first requests before callers read its views.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		Screens.settle();
		return screen.get();
	}

	/** The stores keep their open helpers in a static list: leave none open for the next tests. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		// Cleared so the next test does not destroy these controllers a second time.
		screens.clear();
	}

	private static HeroUniteActivity hero(String id) {
		return open(HeroUniteActivity.class, new Intent().putExtra("roleid", id));
	}

	private static String shown(View view) {
		// Joins the view's texts with commas, for example "斧王,屠夫". A view with no text gives "".
		return String.join(",", Screens.texts(view));
	}

	private static void tap(View view) {
		view.performClick();
		Screens.settle();
	}

	@Test
	public void heroListComesFromServerOnWifiAndFiltersByAllSelectedLabels() {
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		ViewPager pager = openHeroes();
		// On mobile the list is not fetched, so the pager has no pages.
		assertEquals(0, pager.getChildCount());
		ViewGroup labels = filterLabels(pager);
		// The label is toggled on and off while no grid exists. The test expects this to pass
		// without errors.
		tap(labels.getChildAt(0)); // no grid yet: a label on and off again
		tap(labels.getChildAt(0));
		Screens.network(ConnectivityManager.TYPE_WIFI);
		pager = openHeroes();
		GridView grid = (GridView) pager.getChildAt(0);
		assertEquals(4, grid.getNumColumns());
		assertEquals("斧王,水晶室女,矮人火枪手,屠夫", shown(grid));
		labels = filterLabels(pager);
		assertEquals("近卫,天灾,近战,远程,力量,敏捷,智力", shown(labels));
		// Label 0 (近卫) keeps only heroes that carry it, which leaves two.
		tap(labels.getChildAt(0));
		assertEquals("水晶室女,矮人火枪手", shown(grid));
		// Labels 0 and 4 together match no hero. The toast appears and the grid keeps its previous
		// two results, in the adapter as well as on screen.
		tap(labels.getChildAt(4));
		assertEquals("暂无符合要求的结果", ShadowToast.getTextOfLatestToast());
		assertEquals("水晶室女,矮人火枪手", shown(grid));
		assertEquals(2, grid.getAdapter().getCount());
		tap(labels.getChildAt(0));
		// With only label 4 (力量) selected, the two heroes it matches are shown. Every selected
		// label must hold, not just one.
		assertEquals("斧王,屠夫", shown(grid));
		tap(labels.getChildAt(4));
		// With no label selected, all four heroes are back.
		assertEquals("斧王,水晶室女,矮人火枪手,屠夫", shown(grid));
		// again on wifi: the server answers 304 and the table stays
		assertEquals("斧王,水晶室女,矮人火枪手,屠夫", shown(openHeroes().getChildAt(0)));
	}

	private static ViewGroup filterLabels(ViewPager pager) {
		// The pager's grandparent is the page that holds the filter button and the label grid.
		View page = (View) pager.getParent().getParent();
		tap(page.findViewById(R.id.filiter_btn));
		return (ViewGroup) page.findViewById(R.id.hero_grid_filiter);
	}

	/** Taps the favourites tab and lets the pager's scroll end (the host draws no frames). */
	private static String favourites(ViewPager pager) {
		return page(pager, 1);
	}

	private static String page(ViewPager pager, int tab) {
		// Taps the tab at index tab in the page's strip. pager.getChildAt(tab) then assumes the
		// pager's children are in tab order.
		tap(((ViewGroup) ((View) pager.getParent().getParent()).findViewById(R.id.linearLayoutMenu)).getChildAt(tab));
		pager.computeScroll();
		pager.computeScroll();
		Screens.settle();
		return shown(pager.getChildAt(tab));
	}

	@Test
	public void favouritesNeedLoginComeFromServerAndFromTheTableWhenTheRequestFails() {
		Screens.network(ConnectivityManager.TYPE_WIFI);
		// With no user logged in, the favourites page stays empty and asks the user to log in.
		assertEquals("", favourites(openHeroes()));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ApiService.register("hero-fan@example.com", "pw", "英雄迷");
		LoginModel login = ApiService.login("hero-fan@example.com", "pw");
		ApiService.favRole(login.getData().getUserid(), login.getData().getToken(), "2");
		UserManager user = new UserManager(RuntimeEnvironment.getApplication());
		user.put("userid", login.getData().getUserid());
		user.put("token", login.getData().getToken());
		assertEquals("水晶室女", favourites(openHeroes()));
		// Once offline, the favourites request fails and the page is filled from the table that
		// the previous visit stored.
		offline();
		ViewPager pager = openHeroes();
		assertEquals("水晶室女", favourites(pager));
		// all removed elsewhere: the page empties on its next visit, and so does the stored copy
		Screens.network(ConnectivityManager.TYPE_WIFI);
		// The favourite is removed on the server. Moving to tab 0 and back makes the favourites
		// page request its list again.
		ApiService.defavRole(login.getData().getUserid(), login.getData().getToken(), "2");
		page(pager, 0);
		assertEquals("", favourites(pager));
		assertEquals("未收藏任何英雄", ShadowToast.getTextOfLatestToast());
		offline();
		// The empty answer also cleared the stored copy, so the offline fallback is now empty too.
		assertEquals("", favourites(openHeroes()));
	}

	@Test
	public void heroTapOpensItsDetailWithStatsBarsAndSkillsAlsoASecondTime() {
		Screens.network(ConnectivityManager.TYPE_WIFI);
		ViewPager pager = openHeroes();
		((GridView) pager.getChildAt(0)).getChildAt(0).performClick();
		// The started intent is reused, so the detail screen is opened twice with the same extras.
		Intent intent = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
		for (int visit = 0; visit < 2; visit++) {
			HeroUniteActivity hero = open(HeroUniteActivity.class, intent);
			assertEquals("返回,斧王,简介,出装,攻略,周边,290,128,52-56,25+2.5,20+2.2,18+1.6,1.8,625,234,"
					+ "红雾军团的指挥官，以战斗为生。,狂战士之吼,淘汰之刃", shown(hero.getWindow().getDecorView()));
			int[] bars = { R.id.base_undead, R.id.base_damage, R.id.base_assist, R.id.base_difficulty };
			// Expected layout widths of the four stat bars, in the same order as the ids in bars.
			int[] widths = { 90, 60, 45, 30 };
			for (int i = 0; i < bars.length; i++) {
				assertEquals(widths[i], hero.findViewById(bars[i]).getLayoutParams().width);
			}
		}
	}

	@Test
	public void skillTapShowsTheSkillFetchedForTheHeroThenFromTheTable() {
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		HeroUniteActivity hero = hero("1");
		((ViewGroup) hero.findViewById(R.id.hero_skill)).getChildAt(1).performClick();
		Intent intent = shadowOf(hero).getNextStartedActivity();
		// Cell 1 of hero 1's skill row carries skill id 12 and the hero's own id.
		assertEquals("12 1", intent.getStringExtra("skillid") + " " + intent.getStringExtra("roleid"));
		// the blank range is hidden
		assertEquals("返回,技能详情,淘汰之刃,斩杀生命值低的敌人,冷却：75,生命低于阈值的敌人直接死亡,消耗：60,施法距离：150",
				shown(open(SkillDetailActivity.class, intent).getWindow().getDecorView()));
		offline();
		// Offline, skill 11 is reopened in a new detail screen and still shows its text, which
		// comes from what earlier requests stored in the table.
		intent.putExtra("skillid", "11");
		assertEquals("返回,技能详情,狂战士之吼,嘲讽附近敌人并增加护甲,冷却：10,嘲讽 275 范围内的敌人,作用范围：275,消耗：110",
				shown(open(SkillDetailActivity.class, intent).getWindow().getDecorView()));
	}

	@Test
	public void equipmentListsDropEntriesWithoutIdAndOpenTheSetWithItemsAndSkillOrder() {
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		HeroUniteActivity hero = hero("2");
		tap(hero.findViewById(R.id.hero_equipment));
		ListView lists = (ListView) hero.findViewById(R.id.equipmentlist);
		// Only the two lists that have an id are shown.
		assertEquals("辅助出装,团队", shown(lists));
		lists.performItemClick(lists.getChildAt(0), 0, 0);
		Intent setIntent = shadowOf(hero).getNextStartedActivity();
		for (int visit = 0; visit < 2; visit++) { // the second visit gets 304s and shows the stored set
			Activity set = open(HeroEquipmentDetailActivity.class, setIntent);
			assertEquals("返回,辅助出装,辅助核心,回复戒指,风灵之纹,跟团,加点顺序：1,2,1,2,1,4,1,2,2,3\n冰霜新星优先",
					shown(set.getWindow().getDecorView()));
		}
		offline();
		hero = hero("2");
		tap(hero.findViewById(R.id.hero_equipment));
		assertEquals("辅助出装,团队", shown(hero.findViewById(R.id.equipmentlist)));
		// Hero 3 has nothing stored and the request fails. It shows the network error toast, and
		// the loading dialog is not left open.
		tap(hero("3").findViewById(R.id.hero_equipment)); // nothing stored: the error, not a spinner
		assertEquals("您的网络有问题，请重试！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void guidesPageRefreshAndKeepTheReadMarkAfterARestart() {
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		HeroUniteActivity hero = hero("1");
		tap(hero.findViewById(R.id.hero_guide));
		ListView list = (ListView) hero.findViewById(R.id.guide_list);
		assertEquals(7, list.getCount()); // header, five guides, footer
		// Row 2 is the second guide, id 323. Opening it hides that row's new marker.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals("323", shadowOf(hero).getNextStartedActivity().getStringExtra("info_id"));
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.item_new).getVisibility());
		View footer = list.getChildAt(list.getChildCount() - 1);
		// The first footer tap adds one guide, making 8. The second reaches the end and raises the
		// end-of-list toast.
		tap(footer);
		assertEquals(8, list.getCount());
		tap(footer);
		assertEquals("已经到最后咯", ShadowToast.getTextOfLatestToast());
		long t = SystemClock.uptimeMillis(); // pull down: the server's first page replaces the six rows
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			// One touch sequence: down at y 10, move to y 400, then up. This 390 px pull triggers
			// the refresh.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		}
		Screens.settle();
		// The refresh leaves 7 rows: header, five guides and footer.
		assertEquals(7, list.getCount());
		offline();
		hero = hero("1");
		tap(hero.findViewById(R.id.hero_guide));
		list = (ListView) hero.findViewById(R.id.guide_list);
		List<String> rows = Screens.texts(list);
		assertTrue(rows.contains("斧王攻略") && rows.contains("斧王对线"));
		// After a restart, offline, row 1 is still marked new, while row 2 keeps the read mark set
		// earlier.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_new).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.item_new).getVisibility());
		// the server has no guides for hero 3: its stored ones stay
		InfoDbHelper store = new InfoDbHelper(RuntimeEnvironment.getApplication());
		store.open();
		// Stores one guide directly in the table under owner "3" and kind "guide", using the ID
		// and TITLE keys the store expects.
		store.saveInfoItems(List.of(Map.<String, Object>of("ID", "900", "TITLE", "旧攻略")), "3", "guide");
		store.close();
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		hero = hero("3");
		tap(hero.findViewById(R.id.hero_guide));
		assertTrue(Screens.texts(hero.findViewById(R.id.guide_list)).contains("旧攻略"));
		// The empty server answer raises a toast but leaves the stored guide in the list.
		assertEquals("数据为空", ShadowToast.getTextOfLatestToast());
	}
}
