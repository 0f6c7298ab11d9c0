/*
 * Concrete share popup. A tap on a platform creates a new platform object for the popup's Context,
 * calls share() on it and then closes the popup, and copy-link and cancel are handled the same
 * way. install() is the only code here that calls the private constructor, and it attaches the
 * result to a ShareBase.
 */
package com.evvenix.share;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.platform.CopyLinkPlatform;
import com.evvenix.share.platform.MorePlatform;
import com.evvenix.share.platform.QQPlatform;
import com.evvenix.share.platform.QZonePlatform;
import com.evvenix.share.platform.SinaWeiboPlatform;
import com.evvenix.share.platform.WechatFriendPlatform;
import com.evvenix.share.platform.WechatMomentsPlatform;

public final class PopupShareController extends SharePopupView {
    private PopupShareController(Context context) {
        super(context);
    }

    /**
     * dismissPopup() runs after the switch for every type. That includes any enum value without a
     * case, which simply closes the popup.
     */
    @Override
    protected void onPlatformAction(ShareEnum.PlatformType type) {
        switch (type) {
            case WX_FRIEND:
                new WechatFriendPlatform(getContext()).share();
                break;
            case WX_MOMENTS:
                new WechatMomentsPlatform(getContext()).share();
                break;
            case Q_ZONE:
                new QZonePlatform(getContext()).share();
                break;
            case SINA_WEIBO:
                new SinaWeiboPlatform(getContext()).share();
                break;
            case MORE:
                new MorePlatform(getContext()).share();
                break;
            case QQ:
                new QQPlatform(getContext()).share();
                break;

        }

        dismissPopup();
    }

    @Override
    protected void onOtherAction(ShareEnum.Other other) {
        switch (other) {
            case CANCEL:
                dismissPopup();
                break;
            case COPY_LINK:
                new CopyLinkPlatform(getContext()).share();
                break;
        }

        dismissPopup();
    }

    /**
     * Called from ShareBase's constructor, so shareBase.getContext() must already return the
     * stored Context.
     */
    public static void install(ShareBase shareBase) {
        shareBase.setPopupController(new PopupShareController(shareBase.getContext()));
    }
}
