package com.evvenix.dota.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.FileCache;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.HeroUniteActivity;
import com.evvenix.dota.activity.SlidingActivity;
import com.evvenix.dota.activity.WallSwitcher;
import com.evvenix.stub.ApiStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

/** Ringtones and wallpapers: the game-around page (menu "around"), the hero's around tab, WallSwitcher. */
@RunWith(RobolectricTestRunner.class)
public class AroundScreensTest {
	/**
	 * The create listener in up fills this list in creation order, so the last element belongs to
	 * the most recent play tap. JUnit makes a new test instance per test, so the list starts empty
	 * each time.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/**
	 * Holds every controller that launch started in this test, in start order. down walks it to
	 * take each activity through pause, stop and destroy.
	 */
	private final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	/**
	 * Robolectric's fake MediaStore refuses a delete by selection that matches no row (a device's
	 * answers 0), so the resolver records the app's statements instead.
	 */
	@BeforeClass
	public static void recordMediaStore() {
		// Set once for the whole class. fakeMediaStoreAgain clears it, so that later test classes
		// get the fake provider back.
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	@AfterClass
	public static void fakeMediaStoreAgain() {
		System.clearProperty("robolectric.installFakeMediaProvider");
	}

	@Before
	public void up() throws Exception {
		ApiStandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a duration of 60000 ms and a preparation delay of 0. A player
		// can therefore be prepared and started without any real media behind it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The listener receives each new MediaPlayer's shadow, so play can inspect the player the
		// app created without holding a reference to it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void down() {
		// destroyed, so their stores close (InfoDbHelper's static queries read the last one open)
		for (ActivityController<?> controller : launched) {
			controller.pause().stop().destroy();
		}
		ApiStandIn.stop();
	}

	private <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible. settle
		// then lets the screen's first requests finish before callers read its views.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		launched.add(controller);
		Screens.settle();
		return controller.get();
	}

	private SlidingActivity gamePage() {
		SlidingActivity activity = launch(SlidingActivity.class, null);
		// The around menu entry switches SlidingActivity to its game-around content, which holds
		// the ring list and the wallpaper tab.
		activity.findViewById(R.id.around).performClick();
		Screens.settle();
		return activity;
	}

	private HeroUniteActivity heroPage(String roleId) {
		// The roleid extra chooses the hero whose around tab is opened. These tests always pass
		// "1".
		HeroUniteActivity activity = launch(HeroUniteActivity.class, new Intent().putExtra("roleid", roleId));
		activity.findViewById(R.id.around).performClick();
		Screens.settle();
		return activity;
	}

	private static String ring(String id) {
		// For example, ring("2") gives FILES + "ring/2.wav". FileCache is keyed by this same URL.
		return ApiStandIn.FILES + "ring/" + id + ".wav";
	}

	private static View footer(ListView list) {
		// The footer sits at the adapter's last position. Passing a null convertView builds a new
		// view for it, and the tests tap that view to ask for the next page.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private static View rowButton(ListView list, int row, int id) {
		// getChildAt indexes the laid-out children. The row number matches the adapter position
		// only while the list is scrolled to the top, as it is in these tests.
		return list.getChildAt(row).findViewById(id);
	}

	/** Restarts the API stand-in on its data as edited (answers that read a removed section: code 500, no data). */
	private static void serve(Consumer<JSONObject> edit) throws Exception {
		// The data file path is relative to the working directory. The parsed copy is edited in
		// memory, and the checked-in file is never changed.
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api/api-data.json")), StandardCharsets.UTF_8));
		edit.accept(data);
		File file = File.createTempFile("api-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
		ApiStandIn.stop();
		System.setProperty("api.data", file.getPath());
		ApiStandIn.start();
		// The property is cleared right after start, so a later plain start (as in
		// wallLoadMoreThatFailsHidesSpinnerAndAsksForThatPageAgain) is not pointed at this
		// temporary file.
		System.clearProperty("api.data");
	}

	/** Plays the row: its file is fetched into the cache and played, its set button shows, and the play thread ends. */
	private void play(ListView list, int row, String url) throws InterruptedException {
		// Precondition: an uncached ring has no set button until it has been played.
		assertEquals(View.INVISIBLE, rowButton(list, row, R.id.set_ring_btn).getVisibility());
		rowButton(list, row, R.id.play_btn).performClick();
		// Download and playback run off the main thread. The loop therefore runs up to 20 settle
		// rounds until the set button appears, and the assertion below fails if it never does.
		for (int i = 0; i < 20 && rowButton(list, row, R.id.set_ring_btn).getVisibility() != View.VISIBLE; i++) {
			Screens.settle();
		}
		assertEquals(View.VISIBLE, rowButton(list, row, R.id.set_ring_btn).getVisibility());
		assertTrue(FileCache.exists(url, 1));
		ShadowMediaPlayer player = players.get(players.size() - 1);
		// The player's source is the cached file's path, not the URL. This shows that play reads
		// from the cache that the download filled.
		assertEquals(DataSource.toDataSource(FileCache.getFilePath(url, 1)), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Each live thread whose class name ends in PlayThread is joined for up to 2 s and must
		// have ended, so no player thread runs on into the next test.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().endsWith("PlayThread")) {
				thread.join(2000);
				assertFalse(thread.getClass().getSimpleName(), thread.isAlive());
			}
		}
	}

	@Test
	public void gameRingsLoadPageByPageAndPlayShowsSetButton() throws Exception {
		ListView list = (ListView) gamePage().findViewById(R.id.ringList);
		// The first page holds five rings, and the last row is the footer.
		assertEquals("[主界面音乐.mp3, 胜利.mp3, 失败.mp3, 第一滴血.mp3, 超神.mp3, 查看更多]", Screens.texts(list).toString());
		footer(list).performClick();
		Screens.settle();
		// The second page adds two rings to the five, plus the footer, giving 7 + 1.
		assertEquals(7 + 1, list.getCount());
		// A third request past the last page only raises the end-of-list toast and adds no rows.
		footer(list).performClick();
		Screens.settle();
		assertEquals("已经到最后咯", ShadowToast.getTextOfLatestToast());
		assertEquals(7 + 1, list.getCount());
		// Row 1 is the second ring, whose id is "2", so its URL is ring("2").
		play(list, 1, ring("2"));
	}

	@Test
	public void heroRingsShowCachedSetButtonAtOncePlayAndEndOfList() throws Exception {
		// The test relies on this call leaving ring 12's file in the cache. Row 1 then shows its
		// set button before anything has been played.
		FileCache.getFilePath(ring("12"), 1);
		ListView list = (ListView) heroPage("1").findViewById(R.id.ringList);
		assertEquals("[斧王出场.mp3, 斧王击杀.mp3, 查看更多]", Screens.texts(list).toString());
		assertEquals(View.VISIBLE, rowButton(list, 1, R.id.set_ring_btn).getVisibility());
		play(list, 0, ring("11"));
		footer(list).performClick();
		Screens.settle();
		assertEquals("已经到最后咯", ShadowToast.getTextOfLatestToast());
		assertEquals(2 + 1, list.getCount());
	}

	@Test
	public void gameRingLoadMoreAnsweredWithoutDataFailsAndThatPageComesNext() throws Exception {
		ListView list = (ListView) gamePage().findViewById(R.id.ringList);
		// With the rings section removed, the load-more request gets no data. The failure toast
		// appears and the list keeps its five rings and footer.
		serve(data -> data.remove("rings"));
		footer(list).performClick();
		Screens.settle();
		assertEquals("铃声列表获取失败，请检查您的网络", ShadowToast.getTextOfLatestToast());
		assertEquals(5 + 1, list.getCount());
		// Restoring the unedited data and tapping again yields 7 + 1. The page that failed is the
		// one asked for again, not skipped.
		serve(data -> {});
		footer(list).performClick();
		Screens.settle();
		assertEquals(7 + 1, list.getCount());
	}

	@Test
	public void setRingStoresEachKindAsDefaultAndTapBesideChangesNothing() {
		// Both rings are cached up front, so row 0 shows its set button on the game page and on
		// the hero page.
		FileCache.getFilePath(ring("1"), 1);
		FileCache.getFilePath(ring("11"), 1);
		// The stored title is the file name without its extension, so "主界面音乐.mp3" becomes "主界面音乐".
		setEachKind(gamePage(), ring("1"), "主界面音乐");
		setEachKind(heroPage("1"), ring("11"), "斧王出场");
	}

	private static void setEachKind(Activity activity, String url, String title) {
		ListView list = (ListView) activity.findViewById(R.id.ringList);
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// The four arrays are parallel: index i pairs a popup button with its RingtoneManager
		// type, its MediaStore flag and its success toast.
		int[] buttons = { R.id.set_ringtone, R.id.set_alarm, R.id.set_notification };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION };
		String[] flags = { MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM,
				MediaStore.Audio.Media.IS_NOTIFICATION };
		String[] toasts = { "设置来电铃声成功！", "设置闹钟铃声成功！", "设置通知铃声成功！" };
		assertEquals(View.VISIBLE, rowButton(list, 0, R.id.set_ring_btn).getVisibility());
		for (int i = 0; i < 3; i++) {
			rowButton(list, 0, R.id.set_ring_btn).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// Fixes the id the resolver hands out for the next insert, so the default-ringtone URI
			// checked below can be predicted.
			resolver.setNextDatabaseIdForInserts(40 + i);
			popup.getContentView().findViewById(buttons[i]).performClick();
			assertFalse(popup.isShowing());
			// The last recorded insert is the one made by this tap.
			ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements()
					.get(resolver.getInsertStatements().size() - 1);
			ContentValues values = insert.getContentValues();
			assertEquals(FileCache.getFilePath(url, 1), values.getAsString(MediaStore.MediaColumns.DATA));
			assertEquals(title, values.getAsString(MediaStore.MediaColumns.TITLE));
			for (String flag : flags) {
				// Only the chosen kind's flag is true and the other two are false. The assertion
				// message names the flag that failed.
				assertEquals(flag, flag.equals(flags[i]), values.getAsBoolean(flag));
			}
			// The URI stored as the default for this type is the insert's URI with a row id
			// appended.
			assertEquals(insert.getUri() + "/" + (41 + i), RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]).toString());
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		int stored = resolver.getInsertStatements().size();
		rowButton(list, 0, R.id.set_ring_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A tap on pop_layout, outside the three buttons, must close the popup without storing
		// anything, so the insert count stays the same.
		popup.getContentView().findViewById(R.id.pop_layout).performClick();
		assertFalse(popup.isShowing());
		assertEquals(stored, resolver.getInsertStatements().size());
	}

	@Test
	public void setRingNamedWithoutDotKeepsWholeName() throws Exception {
		// Every ring name becomes "铃声" plus its id with no dot, for example "铃声1". The title must
		// then be the whole name, since there is no extension to cut.
		serve(data -> data.getJSONArray("rings").forEach(ring -> ((JSONObject) ring).put("name", "铃声" + ((JSONObject) ring).get("id"))));
		FileCache.getFilePath(ring("1"), 1);
		FileCache.getFilePath(ring("11"), 1);
		// Row 0 is ring 1 on the game page and ring 11 on hero 1's page.
		assertEquals("铃声1", setRingtoneTitle(gamePage()));
		assertEquals("铃声11", setRingtoneTitle(heroPage("1")));
	}

	private static String setRingtoneTitle(Activity activity) {
		// Taps row 0's set button and then the ringtone entry in the popup that opens.
		rowButton((ListView) activity.findViewById(R.id.ringList), 0, R.id.set_ring_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.set_ringtone).performClick();
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		// The title is read from the latest insert, the one made by this tap.
		return inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.TITLE);
	}

	/** The tab of the around page whose pager has the given id. */
	private static View tab(Activity activity, int pager, int index) {
		// The pager's parent is the around page. Its tab strip (linearLayoutMenu) is searched
		// within that page only, so each screen's own strip is found. Index 1 is the wallpaper
		// tab.
		View page = (View) activity.findViewById(pager).getParent();
		return ((ViewGroup) page.findViewById(R.id.linearLayoutMenu)).getChildAt(index);
	}

	@Test
	public void wallpapersOffWifiAskFirstThenLoadPagesAndTapOpensSwitcher() {
		// On a mobile network, the wallpaper tab asks for confirmation before loading.
		Screens.network(ConnectivityManager.TYPE_MOBILE);
		SlidingActivity activity = gamePage();
		tab(activity, R.id.game_around_vPager, 1).performClick();
		Screens.settle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("在非wifi环境下浏览壁纸，可能会耗费您大量流量，是否继续？", shadowOf(ask).getMessage());
		// Declining leaves the pager on tab 0, so no wallpapers are fetched.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.game_around_vPager)).getCurrentItem());

		tab(activity, R.id.game_around_vPager, 1).performClick();
		Screens.settle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Each new tap on the tab while off wifi builds a fresh dialog.
		assertNotSame(ask, again);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// the first page of five, then at the grid's end the second of two
		GridView grid = (GridView) activity.findViewById(R.id.wall_grid);
		assertEquals(7, grid.getCount());
		// Position 6 is the last cell. The switcher receives index 6 and the whole item list,
		// whose seventh entry has the thumbnail wall/7_120x200.png.
		grid.performItemClick(grid.getChildAt(6), 6, 6);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallSwitcher.class.getName(), started.getComponent().getClassName());
		assertEquals(6, started.getIntExtra("index", -1));
		assertEquals(ApiStandIn.FILES + "wall/7_120x200.png", items(started).get(6).get("pic_thumb_url"));
	}

	@Test
	public void wallLoadMoreThatFailsHidesSpinnerAndAsksForThatPageAgain() throws Exception {
		Screens.network(ConnectivityManager.TYPE_WIFI);
		// On wifi no dialog appears. The helper lets the first page of five arrive, then makes the
		// second page's request fail.
		GridView grid = failSecondWallPage(gamePage(), R.id.game_around_vPager);
		assertEquals(5, grid.getCount());
		ApiStandIn.start();
		grid.requestLayout();
		Screens.settle();
		assertEquals(7, grid.getCount());
		// Hero 1's wallpaper grid keeps only its first page of two when the next request fails.
		assertEquals(2, failSecondWallPage(heroPage("1"), R.id.hero_around_vPager).getCount());
	}

	/** Opens the wallpaper tab and stops the server once its first page is fetched, so the grid's load-more fails. */
	private static GridView failSecondWallPage(Activity activity, int pager) throws InterruptedException {
		// The count of completed tasks in AsyncTask's shared pool serves as a baseline for
		// detecting when the first-page fetch has finished.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = tasks.getCompletedTaskCount();
		tab(activity, pager, 1).performClick();
		// The loop polls for up to 500 × 10 ms = 5 s, until at least one more pool task has
		// completed.
		for (int i = 0; i < 500 && tasks.getCompletedTaskCount() == done; i++) {
			Thread.sleep(10);
		}
		ApiStandIn.stop();
		Screens.settle();
		// After the failure, the footer's spinner is INVISIBLE rather than left running.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.footer_progressbar).getVisibility());
		return (GridView) activity.findViewById(R.id.wall_grid);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> items(Intent intent) {
		// gridItems is the serialized list of item maps that the grid passes to WallSwitcher.
		return (List<Map<String, Object>>) intent.getSerializableExtra("gridItems");
	}

	private static boolean shows(ImageView image, Object url) {
		// Decodes the cached file for the URL (cache argument 0, where the rings use 1). sameAs
		// then compares the two bitmaps pixel by pixel against what the ImageView shows.
		Bitmap expected = BitmapFactory.decodeFile(FileCache.getFilePath("" + url, 0));
		return expected.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void wallSwitcherPagesThroughHeroWallpapersAndSetsTheShownOne() {
		Screens.network(ConnectivityManager.TYPE_WIFI);
		HeroUniteActivity hero = heroPage("1");
		tab(hero, R.id.hero_around_vPager, 1).performClick();
		Screens.settle();
		// On wifi the tab loads straight away and no confirmation dialog has been shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GridView grid = (GridView) hero.findViewById(R.id.wall_grid);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(hero).getNextStartedActivity();
		List<Map<String, Object>> items = items(intent);
		// Item 0 is hero 1's first wallpaper. The tapped cell is item 1.
		assertEquals(ApiStandIn.FILES + "wall/11_480x800.png", items.get(0).get("pic_url"));

		// The captured intent is passed on unchanged, so the switcher opens at index 1.
		WallSwitcher switcher = launch(WallSwitcher.class, intent);
		ImageView image = (ImageView) switcher.findViewById(R.id.wall_image);
		assertTrue(shows(image, items.get(1).get("pic_url")));
		// The first left tap moves to item 0. The second keeps item 0 and does not wrap around to
		// the other end.
		for (int i = 0; i < 2; i++) {
			switcher.findViewById(R.id.showLeft).performClick();
			Screens.settle();
			assertTrue(shows(image, items.get(0).get("pic_url")));
			assertFalse(shows(image, items.get(1).get("pic_url")));
		}
		switcher.findViewById(R.id.showRight).performClick();
		Screens.settle();
		assertTrue(shows(image, items.get(1).get("pic_url")));
		switcher.findViewById(R.id.setWall).performClick();
		Screens.settle();
		assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());
		// The bitmap set as the system wallpaper must equal the one on screen.
		assertTrue(shadowOf(WallpaperManager.getInstance(switcher)).getBitmap(WallpaperManager.FLAG_SYSTEM)
				.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
	}
}
