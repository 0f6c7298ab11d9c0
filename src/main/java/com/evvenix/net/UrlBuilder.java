/*
 * Accumulates a GET URL in a StringBuilder: the constructor ends the base with '?', and each
 * addParam appends "&key=" plus the UTF-8 URL-encoded value. buildUrl and buildUrlWithVersion copy
 * that text and add device, time, app and user parameters. toString and getQuery expose the text
 * without those common parameters.
 */
package com.evvenix.net;

import android.os.Build;

import com.evvenix.base.AppUtils;
import com.evvenix.dota.GameApplication;
import com.evvenix.dota.utils.UserManager;

import java.net.URLEncoder;
import java.util.Date;

public class UrlBuilder {
    private StringBuilder query = new StringBuilder();
    private static final String APP_NAME = "dota";

    public UrlBuilder(String url) {
        query.append(url.endsWith("?") ? url : url + "?");
    }

    public StringBuilder getQuery() {
        return query;
    }

    public String buildUrl() {
        // Works on a copy, so repeated builds never stack the common parameters and later addParam
        // calls still apply.
        return appendCommonParams(new StringBuilder(query)).toString();
    }

    public String buildUrlWithVersion(int versionNumber) {
        return appendCommonParams(new StringBuilder(query)).append("&version=" + versionNumber).toString();
    }

    @Override
    public String toString() {
        return query.toString();
    }

    public StringBuilder addParam(String key, String value) {
        // A null key or value drops the pair silently, and keys are not encoded.
        if (key != null && value != null) {
            query.append("&" + key + "=");
            try {
                query.append(URLEncoder.encode(value, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return query;

    }

    public StringBuilder addParam(String key, int value) {
        try {
            return addParam(key, String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;

    }

    public StringBuilder addParam(String key, Object value) {
        try {
            return addParam(key, String.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query;
    }

    private StringBuilder appendCommonParams(StringBuilder query) {

        Date now = new Date();
        // Computed from the same Date as t_, so the two agree. For example, t ending in 2345 gives
        // 2345 + 7035 = 9380, and p_ stays within 2345 to 32342.
        long timestampSignature = 2345 + ((now.getTime() % 10000) * 3);

        // i deviceid
        query.append("&i_=" + AppUtils.getDeviceId());
        // t 时间戳
        query.append("&t_=" + now.getTime());

        // p 时间戳加密信息，算法为 2345 + [（ t % 10000）* 3]
        query.append("&p_=" + timestampSignature);

        // v app版本号
        query.append("&v_=" + AppUtils.getVersionName(GameApplication.instance));

        // a app名字
        query.append("&a_=" + APP_NAME);

        // pkg包名
        query.append("&pkg_=" + GameApplication.instance.getPackageName());

        // device
        query.append("&d_=android");

        // osv 操作系统版本
        query.append("&osv_=" + android.os.Build.VERSION.SDK_INT);
        query.append("&u_=" + UserManager.getUserId());

        return query;
    }
}
