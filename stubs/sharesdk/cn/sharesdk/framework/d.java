// Stand-in for the share/sign-in SDK: PlatformDb, a platform's token and user record.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

import java.util.Map;

public class d {
    private final SharedPreferences prefs;

    d(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** getToken */
    public String a() {
        return prefs.getString("token", null);
    }

    /** get: a field of the user record */
    public String a(String key) {
        return prefs.getString("user." + key, null);
    }

    /** getUserId */
    public String g() {
        return a("id");
    }

    void save(String token, Map<String, Object> user) {
        SharedPreferences.Editor editor = prefs.edit().clear().putString("token", token);
        for (Map.Entry<String, Object> e : user.entrySet()) {
            editor.putString("user." + e.getKey(), String.valueOf(e.getValue()));
        }
        editor.commit();
    }

    void clear() {
        prefs.edit().clear().commit();
    }
}
