/*
 * Robolectric tests that drive ShareManager through ShareHostActivity. Each test writes a
 * properties-style settings file, names it in the sharesdk.settings system property, and launches
 * the host with a complete title, text and url. It then taps popup entries or calls the sign-in
 * and status methods. Background tasks run inline and the main looper is idled, so every callback
 * has landed in the host's events and login fields before the assertions read them.
 */
package com.evvenix.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.evvenix.share.interfaces.ShareEnum.PlatformType;
import com.evvenix.util.ResourceUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {
    /**
     * Keys are "Platform.field". Sina has both nickname and screen_name, and both avatar_hd and
     * avatar_large; QZone has two figure URLs. The tests can therefore see which key each lookup
     * prefers.
     */
    private static final String ACCOUNTS = "SinaWeibo.id=w1\nSinaWeibo.nickname=Weibo Nick\nSinaWeibo.screen_name=Screen\n"
            + "SinaWeibo.avatar_hd=http://a/hd\nSinaWeibo.avatar_large=http://a/large\n"
            + "QZone.id=z1\nQZone.nickname=Zone Nick\nQZone.figureurl_2=http://q/1\nQZone.figureurl_qq_2=http://q/2\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ShareHostActivity activity;

    @After
    public void tearDown() {
        // The property is JVM-wide, so clearing it keeps one test's settings path from reaching
        // the next test.
        System.clearProperty("sharesdk.settings");
    }

    /** Writes the SDK stand-in's settings and opens the host; its content is complete until a test empties it. */
    private void launch(String settings) throws Exception {
        File file = tmp.newFile();
        FileWriter out = new FileWriter(file);
        out.write(settings);
        out.close();
        System.setProperty("sharesdk.settings", file.getPath());
        // AsyncTask work then runs on the calling thread, and only what it posts to the main
        // looper is left for idle() to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(ShareHostActivity.class).setup().get();
        activity.content.setTitle("Title");
        activity.content.setText("Text");
        activity.content.setUrl("http://example/item");
    }

    /**
     * Each call opens a new popup, idles so it is shown, clicks the entry whose view id has the
     * given resource name, and idles again so the share result reaches the host.
     */
    private PopupWindow tap(String entry) {
        activity.share.showPopup();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(ResourceUtil.getViewId(activity, entry)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyContentAndMissingWechatClientAreErrors() throws Exception {
        // Empty settings list no clients, so the WeChat friend share reports ERROR_NO_WX_CLIENT
        // even though the content is complete.
        launch("");
        tap("sns_wx_friend_layout");
        // An empty title alone makes QQ report empty share data, although text and url are still
        // set.
        activity.content.setTitle("");
        tap("sns_qq_layout");
        activity.content.setTitle("Title");
        // A null text is enough for copy-link to report empty data, even with the title restored.
        activity.content.setText(null);
        tap("copy_link_layout");
        // Each tap yields START and then its outcome, so three taps give six events in tap order.
        assertEquals(Arrays.asList("WX_FRIEND START", "WX_FRIEND ERROR_NO_WX_CLIENT", "QQ START", "QQ ERROR_EMPTY_SHARE_DATA",
                "COPY_LINK START", "COPY_LINK ERROR_EMPTY_SHARE_DATA"), activity.events);
    }

    @Test
    public void loginReportsNicknameAndAvatarByKeyOrder() throws Exception {
        // Sina sign-in is expected to take the nickname from screen_name ("Screen", not "Weibo
        // Nick") and the avatar from avatar_large rather than avatar_hd; QZone takes nickname and
        // figureurl_qq_2.
        launch(ACCOUNTS);
        activity.share.loginToPlatform(PlatformType.SINA_WEIBO);
        idle();
        assertEquals(Arrays.asList("SINA_WEIBO START", "SINA_WEIBO COMPLETE"), activity.events);
        assertEquals("Screen", activity.login.getNickname());
        assertEquals("http://a/large", activity.login.getAvatar());
        assertEquals("w1", activity.login.getOpenid());
        assertEquals("SinaWeibo", activity.login.getThird_name());

        activity.share.loginToPlatform(PlatformType.Q_ZONE);
        idle();
        assertEquals("Zone Nick", activity.login.getNickname());
        assertEquals("http://q/2", activity.login.getAvatar());
    }

    @Test
    public void platformStatusFollowsLoginAndCancel() throws Exception {
        launch(ACCOUNTS);
        final List<Object> status = new ArrayList<Object>();
        PlatformType[] types = {PlatformType.SINA_WEIBO, PlatformType.QQ, PlatformType.Q_ZONE};
        // read clears the shared list and refills it in the status callback, so the callback must
        // run before getPlatformStatus returns. The expected lists hold two states followed by two
        // names for the three types asked.
        ShareStatus read = () -> {
            status.clear();
            activity.share.getPlatformStatus(types, (t, states, names) -> { status.addAll(states); status.addAll(names); });
            return status;
        };
        assertEquals(Arrays.asList(false, false, null, null), read.get());
        activity.share.loginToPlatform(PlatformType.SINA_WEIBO);
        activity.share.loginToPlatform(PlatformType.Q_ZONE);
        idle();
        // Status names come from the nickname key ("Weibo Nick"), whereas sign-in reported
        // screen_name.
        assertEquals(Arrays.asList(true, true, "Weibo Nick", "Zone Nick"), read.get());
        // Removing an account needs no idle: the next read already shows Sina signed out and QZone
        // still signed in.
        activity.share.removeAccount(PlatformType.SINA_WEIBO);
        assertEquals(Arrays.asList(false, true, null, "Zone Nick"), read.get());
        activity.share.removeAllAccounts();
        assertEquals(Arrays.asList(false, false, null, null), read.get());
    }

    private interface ShareStatus {
        List<Object> get();
    }
}
