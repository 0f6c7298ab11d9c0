package com.evvenix.share;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ShareStatusCallback;

/**
 * The ShareBase the app creates. The context must be the activity that implements
 * ShareContentProvider and ShareActionListener (and ThirdLoginListener for sign-in); construct it on
 * the main thread.
 */
public class ShareManager extends ShareBase {
    public ShareManager(Context context) {
        super(context);
    }

    @Override
    protected void doShowPopup(PopupShareController controller) {
        controller.showDialog();
    }

    @Override
    protected void doLogin(ShareSdkController controller, ShareEnum.PlatformType type) {
        controller.loginToPlatform(type);
    }

    @Override
    protected void doRemoveAllAccounts(ShareSdkController controller) {
        controller.removeAllAccounts();
    }

    @Override
    protected void doRemoveAccount(ShareSdkController controller, ShareEnum.PlatformType type) {
        controller.removeAccount(type);
    }

    @Override
    protected void doGetPlatformStatus(ShareSdkController controller, ShareEnum.PlatformType[] types, ShareStatusCallback callback) {
        controller.getPlatformStatus(types, callback);
    }
}
