/*
 * SDK-side controller attached to a ShareBase by install(). Each request builds fresh platform
 * objects for the controller's Context and calls login(), isAuthorized(), getNickname() or
 * removeAccount() on them. removeAllAccounts() instead walks the array from g.c() directly.
 */
package com.evvenix.share;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ShareStatusCallback;
import com.evvenix.share.platform.QQPlatform;
import com.evvenix.share.platform.QZonePlatform;
import com.evvenix.share.platform.SinaWeiboPlatform;
import com.evvenix.share.platform.WechatFriendPlatform;

import java.util.ArrayList;

public class ShareSdkController extends ShareSdkBase {
    private ShareSdkController(Context context) {
        super(context);
    }

    /**
     * Each case starts login() on the platform. Types other than these four are ignored.
     */
    @Override
    public void loginToPlatform(ShareEnum.PlatformType type) {
        switch (type) {
            case WX_FRIEND:
                new WechatFriendPlatform(getContext()).login();
                break;
            case QQ:
                new QQPlatform(getContext()).login();
                break;
            case SINA_WEIBO:
                new SinaWeiboPlatform(getContext()).login();
                break;
            case Q_ZONE:
                new QZonePlatform(getContext()).login();
                break;
        }
    }

    @Override
    public void removeAllAccounts() {
        // For each element of g.c(getContext()) where m() is true, r() is called, and a null array
        // does nothing. BasePlatform.removeAccount() uses the same m()/r() pair on a single
        // platform.
        cn.sharesdk.framework.b[] platforms = cn.sharesdk.framework.g.c(getContext());
        if (platforms != null) {
            for (cn.sharesdk.framework.b platform : platforms) {
                if (platform.m()) {
                    platform.r();
                }
            }
        }
    }

    @Override
    public void getPlatformStatus(ShareEnum.PlatformType[] types, ShareStatusCallback callback) {
        // Nothing is computed when callback is null. types must be non-null, or the loop throws.
        if (callback != null) {
            ArrayList<Boolean> statusList = new ArrayList<Boolean>();
            ArrayList<String> nicknames = new ArrayList<String>();
            // Only SINA_WEIBO and Q_ZONE add entries, in the order met, so the lists can be
            // shorter than types. For example, for {QQ, SINA_WEIBO, Q_ZONE}, each list gets two
            // entries while types has three.
            for (ShareEnum.PlatformType type : types) {
                switch (type) {
                    case SINA_WEIBO:
                        SinaWeiboPlatform sinaWeibo = new SinaWeiboPlatform(getContext());
                        statusList.add(sinaWeibo.isAuthorized());
                        nicknames.add(sinaWeibo.getNickname());
                        break;
                    case Q_ZONE:
                        QZonePlatform qZonePlatform = new QZonePlatform(getContext());
                        statusList.add(qZonePlatform.isAuthorized());
                        nicknames.add(qZonePlatform.getNickname());
                        break;
                }
            }

            callback.onPlatformStatus(types, statusList, nicknames);
        }
    }

    @Override
    public void removeAccount(ShareEnum.PlatformType type) {
        // Only these two types are handled; any other type does nothing.
        switch (type) {
            case SINA_WEIBO:
                SinaWeiboPlatform sinaWeibo = new SinaWeiboPlatform(getContext());
                sinaWeibo.removeAccount();
                break;
            case Q_ZONE:
                QZonePlatform zonePlatform = new QZonePlatform(getContext());
                zonePlatform.removeAccount();
                break;
        }
    }

    /**
     * The private constructor is reached only through here.
     */
    public static void install(ShareBase shareBase) {
        shareBase.setSdkController(new ShareSdkController(shareBase.getContext()));
    }
}
