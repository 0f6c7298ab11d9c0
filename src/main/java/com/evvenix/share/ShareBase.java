/*
 * Base for the share entry point. Construction stores the Context, runs the static initSdk, then
 * attaches a PopupShareController and a ShareSdkController through their install() calls. Each
 * public method forwards to an abstract do* hook along with the matching controller, so a subclass
 * decides how every request is carried out.
 */
package com.evvenix.share;

import android.content.Context;

import cn.sharesdk.framework.g;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ShareStatusCallback;

public abstract class ShareBase {
    protected Context context;
    private ShareSdkController sdkController;
    private PopupShareController popup;

    protected ShareBase(Context context) {
        init(context);
    }

    /**
     * context is assigned before the install() calls because both read it back through
     * getContext() to build their controllers.
     */
    private void init(Context context) {
        this.context = context;
        initSdk(context);

        PopupShareController.install(this);
        ShareSdkController.install(this);
    }

    /**
     * Public and static, so callers can run g.a(context) without building a ShareBase; the
     * constructor also runs it for every instance.
     */
    public static void initSdk(Context context) {
        g.a(context);
    }

    public Context getContext() {
        return context;
    }

    public void setPopupController(PopupShareController controller) {
        popup = controller;
    }

    public void setSdkController(ShareSdkController controller) {
        sdkController = controller;
    }

    /**
     * The null checks here and in the methods below turn a request into a no-op if a setter was
     * given null.
     */
    public void showPopup() {
        if (popup != null) {
            doShowPopup(popup);
        }
    }

    public void loginToPlatform(ShareEnum.PlatformType type) {
        if (sdkController != null) {
            doLogin(sdkController, type);
        }
    }

    public void removeAllAccounts() {
        if (sdkController != null) {
            doRemoveAllAccounts(sdkController);
        }
    }

    public void removeAccount(ShareEnum.PlatformType type) {
        doRemoveAccount(sdkController, type);
    }

    public void getPlatformStatus(ShareEnum.PlatformType[] types, ShareStatusCallback callback) {
        if (sdkController != null) {
            doGetPlatformStatus(sdkController, types, callback);
        }
    }

    protected abstract void doShowPopup(PopupShareController controller);

    protected abstract void doLogin(ShareSdkController controller, ShareEnum.PlatformType type);

    protected abstract void doRemoveAllAccounts(ShareSdkController controller);

    protected abstract void doRemoveAccount(ShareSdkController controller, ShareEnum.PlatformType type);

    protected abstract void doGetPlatformStatus(ShareSdkController controller, ShareEnum.PlatformType[] types, ShareStatusCallback callback);

}
