/*
 * Q_ZONE share target. It keeps QQPlatform's params and changes only the reported type and the SDK
 * platform name, "QZone".
 */
package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;

/**
 * Same share params as QQ.
 */
public class QZonePlatform extends QQPlatform {
    public QZonePlatform(Context context) {
        super(context);
    }

    @Override
    public ShareEnum.PlatformType getPlatformType() {
        return ShareEnum.PlatformType.Q_ZONE;
    }

    @Override
    protected cn.sharesdk.framework.b createSdkPlatform(Context context) {
        return cn.sharesdk.framework.g.a(context, "QZone");
    }
}
