/*
 * Abstract SDK side that ShareBase forwards to: sign-in to a platform, removing one or all stored
 * accounts, and reporting platform status to a ShareStatusCallback. Subclasses reach the context
 * given at construction through getContext().
 */
package com.evvenix.share;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ShareStatusCallback;

/**
 * The calls ShareBase forwards to the SDK side.
 */
public abstract class ShareSdkBase {
    private Context context;

    protected ShareSdkBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void loginToPlatform(ShareEnum.PlatformType type);

    public abstract void removeAllAccounts();

    public abstract void getPlatformStatus(ShareEnum.PlatformType[] types, ShareStatusCallback callback);

    public abstract void removeAccount(ShareEnum.PlatformType type);
}
