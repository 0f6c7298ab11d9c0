// Stand-in for the share/sign-in SDK (no registry serves it): the SDK entry point, under the shrunk
// name the app calls. Settings: the properties file named by the system property "sharesdk.settings",
// read at init. "clients" lists the platforms whose client app is installed (none otherwise);
// "<platform>.<key>=value" lines are the user data that platform's sign-in returns.
package cn.sharesdk.framework;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

public class g {
    static final String[] NAMES = {"Wechat", "WechatMoments", "WechatFavorite", "QQ", "QZone", "SinaWeibo"};
    static Properties settings = new Properties();

    /** initSDK: (re)reads the settings file. */
    public static void a(Context context) {
        Properties p = new Properties();
        String path = System.getProperty("sharesdk.settings");
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + path, e);
            }
        }
        settings = p;
    }

    /** getPlatform: a fresh handle on the named platform, null for an unknown name. */
    public static b a(Context context, String name) {
        return Arrays.asList(NAMES).contains(name) ? new b(context, name) : null;
    }

    /** getPlatformList */
    public static b[] c(Context context) {
        b[] list = new b[NAMES.length];
        for (int i = 0; i < NAMES.length; i++) {
            list[i] = new b(context, NAMES[i]);
        }
        return list;
    }
}
