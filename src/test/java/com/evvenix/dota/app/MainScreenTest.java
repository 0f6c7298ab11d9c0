/*
 * Launches SlidingActivity before each test and destroys it after, then checks which tagged
 * fragment is on screen with assertShows. assertShows requires the expected fragment to be visible
 * with the given title among its texts, and every other tagged fragment that exists to be hidden.
 * The tests cover the delayed opening of the side menu, the screen each menu entry switches to,
 * the back key's two-press exit, login and logout moving between the login and personal fragments,
 * and the cache-clearing dialog in settings. Screens.settle follows most actions, so posted and
 * background work has finished before the checks.
 */
package com.evvenix.dota.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenix.base.AppPaths;
import com.evvenix.base.AppUtils;
import com.evvenix.dota.R;
import com.evvenix.dota.activity.SlidingActivity;
import com.evvenix.net.ApiService;
import com.evvenix.stub.ApiStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the app starts it: side menu, screen switching, back, login and settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Every tag the activity may add a fragment under; assertShows walks all of them, so a screen
	 * left visible fails the check.
	 */
	private static final String[] TAGS = { SlidingActivity.TAG_INFO, SlidingActivity.TAG_FRESH,
			SlidingActivity.TAG_GAME_ALBUMS, SlidingActivity.TAG_HERO, SlidingActivity.TAG_EQUIPMENT,
			SlidingActivity.TAG_GAME_AROUND, SlidingActivity.TAG_SETTING, SlidingActivity.TAG_LOGIN,
			SlidingActivity.TAG_PERSONAL };
	private ActivityController<SlidingActivity> controller;
	private SlidingActivity activity;

	@Before
	public void launch() {
		ApiStandIn.start();
		controller = Robolectric.buildActivity(SlidingActivity.class).setup();
		activity = controller.get();
	}

	/** Destroyed, so its fragments close their databases (the stores keep open ones statically). */
	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void startsOnNewsWithTheMenuOpeningAndEachEntryShowsItsScreen() {
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		// The menu is still closed right after setup and is open once 500 ms of main-looper time
		// has passed, so its opening is posted with a delay of at most 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		Screens.settle();
		assertShows(SlidingActivity.TAG_INFO, "新闻资讯");
		// the first news item, its time (unix seconds from the server) shown as a date
		String item = "新版本更新公告 平衡性调整 " + AppUtils.formatTime("1700000600");
		// Joins the center frame's texts with spaces, so one row's title, summary and date match
		// as a single substring.
		assertTrue(String.join(" ", Screens.texts(activity.findViewById(R.id.center_frame))).contains(item));
		// entries, tags and titles are parallel arrays; the last entry is news, so the loop ends
		// back on the start screen.
		int[] entries = { R.id.fresh, R.id.video, R.id.guide, R.id.equipment, R.id.around, R.id.setting,
				R.id.personal_center, R.id.news };
		String[] tags = { SlidingActivity.TAG_FRESH, SlidingActivity.TAG_GAME_ALBUMS, SlidingActivity.TAG_HERO,
				SlidingActivity.TAG_EQUIPMENT, SlidingActivity.TAG_GAME_AROUND, SlidingActivity.TAG_SETTING,
				SlidingActivity.TAG_LOGIN, SlidingActivity.TAG_INFO };
		String[] titles = { "高手进阶", "游戏视频", "英雄列表", "武器装备", "游戏周边", "设置", "登录", "新闻资讯" };
		for (int i = 0; i < entries.length; i++) {
			// The menu is opened before each tap so the check after it can prove the tap closed
			// it.
			activity.getSlidingMenu().showMenu();
			activity.findViewById(entries[i]).performClick();
			Screens.settle();
			assertFalse(titles[i], activity.getSlidingMenu().isMenuShowing());
			assertShows(tags[i], titles[i]);
		}
	}

	@Test
	public void backOpensTheMenuAndTwiceWithinTwoSecondsFinishes() {
		Screens.settle();
		activity.findViewById(R.id.news).performClick();
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		// Counted before the presses so the later check sees only the toasts they raise.
		int toasts = ShadowToast.shownToastCount();
		// With the menu closed, the first back opens the menu instead of starting the exit.
		back();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Advancing 2000 ms runs out the two-second window, so the next back counts as a first
		// press again: it shows the prompt and does not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		back();
		assertFalse(activity.isFinishing());
		// One toast from the second press and one from the third.
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		// A fourth press inside the new window finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginRefusesThenShowsThePersonalPageUntilLogOut() {
		ApiService.register("main2@example.com", "main2pw", "主屏玩家");
		Screens.settle();
		activity.findViewById(R.id.login).performClick();
		Screens.settle();
		// Tapping login with both fields empty only shows the prompt toast.
		activity.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		login("main2@example.com", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertShows(SlidingActivity.TAG_LOGIN, "登录");
		login("main2@example.com", "main2pw");
		assertShows(SlidingActivity.TAG_PERSONAL, "主屏玩家");
		// A successful login removes the login fragment instead of hiding it.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(SlidingActivity.TAG_LOGIN));
		assertEquals("主屏玩家", menuName());
		// the menu's login entry now leads to the personal page
		activity.getSlidingMenu().showMenu();
		activity.findViewById(R.id.login).performClick();
		Screens.settle();
		assertShows(SlidingActivity.TAG_PERSONAL, "主屏玩家");
		activity.findViewById(R.id.log_out_btn).performClick();
		Screens.settle();
		assertShows(SlidingActivity.TAG_LOGIN, "登录");
		assertNull(activity.getSupportFragmentManager().findFragmentByTag(SlidingActivity.TAG_PERSONAL));
		// After logout the menu header shows its placeholder text again.
		assertEquals("未登录", menuName());
	}

	@Test
	public void clearCacheAsksThenEmptiesTheImageAndDataCaches() throws Exception {
		Screens.settle();
		// Puts a 64-byte file in each cache directory, so declining can be shown to keep them and
		// confirming to remove them.
		File image = put(AppPaths.imageCacheDir);
		File data = put(AppPaths.dataCacheDir);
		activity.findViewById(R.id.setting).performClick();
		Screens.settle();
		activity.findViewById(R.id.clear_cache).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("是否清理该应用的缓存文件？"));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(image.exists() && data.exists());
		activity.findViewById(R.id.clear_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The clearing runs in the background, so settle is repeated up to 20 times until the
		// success toast appears; the bound makes a missing toast fail at the assert instead of
		// looping forever.
		for (int i = 0; i < 20 && !"删除成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Screens.settle();
		}
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Both directory sizes summing to 0 means the files written by put are gone.
		assertEquals(0, AppUtils.getDirSize(AppPaths.imageCacheDir) + AppUtils.getDirSize(AppPaths.dataCacheDir));
	}

	private File put(String dir) throws Exception {
		File file = new File(dir, "kept.bin");
		// Creates the directory first, since FileOutputStream fails when the parent does not
		// exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		return file;
	}

	private void back() {
		// Only a key-down event is sent; the activity reacts to that alone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String menuName() {
		return ((TextView) activity.findViewById(R.id.user_name)).getText().toString();
	}

	private void login(String user, String password) {
		((EditText) activity.findViewById(R.id.accountInput)).setText(user);
		((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
		activity.findViewById(R.id.loginBtn).performClick();
		Screens.settle();
	}

	private void assertShows(String tag, String title) {
		for (String other : TAGS) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(other);
			if (other.equals(tag)) {
				// The expected fragment must exist; if it does not, the lookup returns null and
				// the isVisible call throws, failing the test.
				assertTrue(tag, fragment.isVisible() && Screens.texts(fragment.getView()).contains(title));
			} else if (fragment != null) {
				assertTrue(tag + " hides " + other, fragment.isHidden());
			}
		}
	}
}
