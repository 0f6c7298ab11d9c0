package com.evvenix.dota.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evvenix.base.AppConstants;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.InfoDetailActivity;
import com.evvenix.dota.activity.OfflineManagerActivity;
import com.evvenix.dota.activity.SlidingActivity;
import com.evvenix.dota.activity.VideoAlbumActivity;
import com.evvenix.service.LocalServer;
import com.evvenix.stub.ApiStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Game videos (menu "video"): album tabs, an album's videos, offline videos through LocalServer. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
	/**
	 * The SlidingActivity opened before each test. Tests read its album page, its connectivity
	 * service and the intents it starts.
	 */
	private SlidingActivity main;
	/** Destroyed after each test, so their screens close the stores they opened. */
	private List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();

	@Before
	public void openVideos() {
		ApiStandIn.start();
		main = openVideoMenu();
	}

	@After
	public void closeScreens() {
		// Only screens built through launch are in this list. The controller in
		// aScreenClosedBeforeItsFirstLoadLoadsNothingAfterwards is destroyed by that test itself,
		// so it is not added here.
		for (ActivityController<?> screen : launched) {
			screen.destroy();
		}
	}

	/**
	 * Goes through launch so the screen is destroyed after the test. It settles once after
	 * creation and once after the video click, so the album page has loaded before it is read.
	 * Each call builds a new activity.
	 */
	private SlidingActivity openVideoMenu() {
		SlidingActivity activity = launch(Robolectric.buildActivity(SlidingActivity.class));
		Screens.settle();
		activity.findViewById(R.id.video).performClick();
		Screens.settle();
		return activity;
	}

	/**
	 * The controller is recorded before setup runs, so it is still destroyed after the test even
	 * if setup throws.
	 */
	private <T extends android.app.Activity> T launch(ActivityController<T> screen) {
		launched.add(screen);
		return screen.setup().get();
	}

	private static View page(SlidingActivity activity) {
		// Throws NullPointerException if no fragment carries TAG_GAME_ALBUMS, for example when the
		// video menu has not been clicked.
		return activity.getSupportFragmentManager().findFragmentByTag(SlidingActivity.TAG_GAME_ALBUMS).getView();
	}

	@Test
	public void albumTabsFromTheServerThenFromTheStore() {
		String updated = "更新";
		assertEquals("[菜单, 游戏视频, 离线, 解说, 比赛, 每日解说, " + AppUtils.formatTime("1700086400") + updated + ", 英雄教学, "
				+ AppUtils.formatTime("1700004000") + updated + ", 联赛, " + AppUtils.formatTime("1700005000") + updated
				+ "]", Screens.texts(page(main)).toString());
		// next start, offline with no cached answers: the stored tabs and albums
		AppUtils.clearCache();
		// With no active network the app is offline, so the second screen has to build the same
		// texts from what the first screen stored.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(Screens.texts(page(main)), Screens.texts(page(openVideoMenu())));
	}

	@Test
	public void aScreenClosedBeforeItsFirstLoadLoadsNothingAfterwards() {
		// Built without launch because the test destroys it itself, and destroying it again after
		// the test is not wanted.
		ActivityController<SlidingActivity> closed = Robolectric.buildActivity(SlidingActivity.class).setup();
		Screens.settle();
		closed.get().findViewById(R.id.video).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the screen is shown; its first load is due in 300 ms
		View page = page(closed.get());
		// The screen is destroyed before settling, so the first load that is due only runs
		// afterwards. The assertion checks that this late load added no child to the menu layout.
		closed.pause().stop().destroy();
		Screens.settle();
		assertEquals(0, ((ViewGroup) page.findViewById(R.id.linearLayoutMenu)).getChildCount());
	}

	@Test
	public void anAlbumListsItsVideosByPageAndOpensOne() {
		ArrayList<View> found = new ArrayList<View>();
		// The text match finds the tab label. Its parent holds the albums_img view, whose click
		// starts the album screen.
		page(main).findViewsWithText(found, "联赛", View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).findViewById(R.id.albums_img).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("6/61", open.getStringExtra("catid") + "/" + open.getStringExtra("catwordid"));
		VideoAlbumActivity album = launch(Robolectric.buildActivity(VideoAlbumActivity.class, open));
		Screens.settle();
		ListView list = album.findViewById(R.id.album_list);
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The first page holds five videos. The next-page click adds the single remaining one,
		// giving six rows.
		assertEquals("[联赛决赛录像, 联赛第5局, 联赛第6局, 联赛第7局, 联赛第8局]", titles(rows));
		rows.getView(rows.getCount() - 1, null, list).performClick(); // the footer: next page
		Screens.settle();
		assertEquals("[联赛决赛录像, 联赛第5局, 联赛第6局, 联赛第7局, 联赛第8局, 联赛第9局]", titles(rows));
		// A second next-page click finds nothing more. It shows the end-of-list toast, and the
		// wrapped adapter stays at 6 rows.
		rows.getView(rows.getCount() - 1, null, list).performClick();
		Screens.settle();
		assertEquals("已经到最后咯", ShadowToast.getTextOfLatestToast());
		assertEquals(6, rows.getWrappedAdapter().getCount());
		// List positions count the header rows, so the header count plus 5 is the sixth video,
		// 联赛第9局, with id 409.
		shadowOf(list).performItemClick(rows.getHeadersCount() + 5);
		Intent video = shadowOf(album).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("409 video", video.getStringExtra("info_id") + " " + video.getStringExtra("cattype"));
	}

	/**
	 * Reads only the wrapped adapter, which leaves out header and footer rows. Each item is a Map
	 * whose TITLE entry is collected in row order.
	 */
	private static String titles(HeaderViewListAdapter rows) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < rows.getWrappedAdapter().getCount(); i++) {
			out.add(((Map<?, ?>) rows.getWrappedAdapter().getItem(i)).get("TITLE"));
		}
		return out.toString();
	}

	@Test
	public void offlineVideosPlayThroughTheLocalServerUntilTheScreenCloses() throws Exception {
		// The file goes into the directory LocalServer serves. The space and the non-ASCII
		// characters in its name have to come through in the playback URL.
		File root = new File(AppConstants.SERVER_ROOT_PATH);
		root.mkdirs();
		File video = new File(root, "决赛 第一局.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write("offline-bytes".getBytes("UTF-8"));
		out.close();
		try {
			main.findViewById(R.id.offline_list).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			ActivityController<OfflineManagerActivity> offline = Robolectric.buildActivity(OfflineManagerActivity.class, open).setup();
			ListView list = offline.get().findViewById(R.id.offline_listview);
			assertEquals("[决赛 第一局.mp4]", Screens.texts(list).toString());
			shadowOf(list).performItemClick(0);
			Intent play = shadowOf(offline.get()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " video/* 127.0.0.1:18888/决赛 第一局.mp4", play.getAction() + " "
					+ play.getType() + " " + play.getData().getHost() + ":" + play.getData().getPort() + play.getData().getPath());
			// read back through the app's URL, with the JVM's proxy set to the API stand-in
			assertEquals("offline-bytes", AppUtils.readStream(new URL(play.getDataString()).openStream()));
			// Destroying the offline screen has to stop LocalServer. The finally block stops it
			// again and deletes the file, so a failed assertion leaves neither behind.
			offline.destroy();
			assertFalse(LocalServer.isRunning());
		} finally {
			LocalServer.stop();
			video.delete();
		}
	}
}
