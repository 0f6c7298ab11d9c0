/*
 * Opens InfoDetailActivity with an item id and a "news" category extra, as the lists do, and lets
 * its loads finish with Screens.settle before reading its texts with Screens.texts. One test
 * checks the texts shown for three items and that a quality button starts a view intent on the
 * matching video file. The other taps every share entry in turn, then checks the chooser intent
 * and the clipboard left behind. Each call to open replaces the activity field, so later lookups
 * read the newest screen.
 */
package com.evvenix.dota.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.evvenix.dota.R;
import com.evvenix.dota.activity.InfoDetailActivity;
import com.evvenix.stub.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The item detail screen: what it shows of the item, its play buttons, and sharing from it. */
@RunWith(RobolectricTestRunner.class)
public class InfoDetailScreenTest {
	/**
	 * JUnit deletes this folder after each test, so the share settings file does not outlive its
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InfoDetailActivity activity;

	@Before
	public void setUp() {
		ApiStandIn.start();
	}

	@After
	public void tearDown() {
		// The share test points this property at its temporary file; clearing it keeps later tests
		// from reading a deleted path.
		System.clearProperty("sharesdk.settings");
	}

	/** Opens the screen as the lists do, and returns what it shows. */
	private List<String> open(String infoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class)
				.putExtra("info_id", infoId).putExtra("cattype", "news");
		// setup() runs create, start and resume, so the screen is live before settle lets its
		// loads finish.
		activity = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
		Screens.settle();
		return Screens.texts(activity.findViewById(android.R.id.content));
	}

	private static String day(long seconds) {
		// Multiplies by 1000 because Date takes milliseconds while the item times are unix
		// seconds, e.g. 1700003000 becomes 1700003000000, formatted in the JVM's default zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	@Test
	public void showsTheItemAndOnePlayButtonPerQualityItHas() {
		assertEquals(Arrays.asList("返回", "分享", "每日解说第一期", day(1700003000), "时长：612秒", "标清", "高清", "超清"),
				open("401"));
		activity.findViewById(R.id.hd).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://api.example/files/video/401_hd.mp4", play.getDataString());

		// Item 304 shows one quality button and 301 shows none, and 301 also has no duration line.
		assertEquals(Arrays.asList("返回", "分享", "节日活动", day(1700000300), "时长：95秒", "标清"), open("304"));
		assertEquals(Arrays.asList("返回", "分享", "新版本更新公告", day(1700000600)), open("301"));
	}

	@Test
	public void eachShareEntryReachesItsPlatformAndTheScreenReportsIt() throws Exception {
		File settings = tmp.newFile();
		FileWriter out = new FileWriter(settings);
		out.write("clients=Wechat,WechatMoments\n");
		out.close();
		System.setProperty("sharesdk.settings", settings.getPath());
		open("401");
		int[] entries = { R.id.sns_wx_friend_layout, R.id.sns_wx_moments_layout, R.id.sns_qq_layout,
				R.id.sns_qq_zone_layout, R.id.sns_weibo_layout, R.id.sns_more_layout, R.id.copy_link_layout };
		List<String> reports = new ArrayList<String>();
		for (int entry : entries) {
			activity.findViewById(R.id.btn).performClick();
			Screens.settle();
			// Each pass taps the share button again, so the latest popup is the one just opened.
			PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
			// Resetting right before the tap makes shownToastCount count only this entry's toasts,
			// so each report reads the count, a space and the last text.
			ShadowToast.reset();
			popup.getContentView().findViewById(entry).performClick();
			Screens.settle();
			assertFalse(popup.isShowing());
			reports.add(ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Collections.nCopies(entries.length, "1 分享成功"), reports);
		// The first activity started across all the taps must be a chooser that wraps a send
		// intent carrying the title, a space and the link.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("每日解说第一期 http://video.example/401", send.getStringExtra(Intent.EXTRA_TEXT));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy-link entry puts only the bare link on the clipboard, without the title.
		assertEquals("http://video.example/401", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
