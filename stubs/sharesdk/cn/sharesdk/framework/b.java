// Stand-in for the share/sign-in SDK: a platform handle. Its state (token and user record) lives in
// the platform's SharedPreferences, so every handle on the same platform sees it.
package cn.sharesdk.framework;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class b {
    static final int ACTION_AUTHORIZING = 1;
    static final int ACTION_SHARE = 9;

    private final String name;
    private final d db;
    private c listener;

    b(Context context, String name) {
        this.name = name;
        this.db = new d(context.getSharedPreferences("sharesdk_" + name, Context.MODE_PRIVATE));
    }

    /** getName */
    public String a() {
        return name;
    }

    /** setPlatformActionListener */
    public void a(c listener) {
        this.listener = listener;
    }

    /** authorize: signs in as the user the settings give for this platform, then calls back with that user's data. */
    public void f(String[] permissions) {
        HashMap<String, Object> user = new HashMap<String, Object>();
        String prefix = name + ".";
        for (String key : g.settings.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                user.put(key.substring(prefix.length()), g.settings.getProperty(key));
            }
        }
        if (user.isEmpty()) {
            if (listener != null) {
                listener.a(this, ACTION_AUTHORIZING, new IllegalStateException("no account for " + name));
            }
            return;
        }
        db.save(UUID.randomUUID().toString(), user);
        if (listener != null) {
            listener.a(this, ACTION_AUTHORIZING, user);
        }
    }

    /** share: completes when there is something to share, fails otherwise. */
    public void b(a params) {
        if (listener == null) {
            return;
        }
        if (params == null || (TextUtils.isEmpty((String) params.values.get("text")) && TextUtils.isEmpty((String) params.values.get("title")))) {
            listener.a(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
        } else {
            listener.a(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** isClientValid: true only when the settings list this platform under "clients". */
    public boolean l() {
        for (String client : g.settings.getProperty("clients", "").split(",")) {
            if (client.trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** isValid: authorised */
    public boolean m() {
        return !TextUtils.isEmpty(db.a());
    }

    /** getDb */
    public d q() {
        return db;
    }

    /** removeAccount */
    public void r() {
        db.clear();
    }

    /** ShareParams */
    public static class a {
        final Map<String, Object> values = new HashMap<String, Object>();

        public void a(String key, Object value) {
            values.put(key, value);
        }

        /** setImagePath */
        public void b(String imagePath) {
            values.put("imagePath", imagePath);
        }

        /** setImageUrl */
        public void c(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }
    }
}
