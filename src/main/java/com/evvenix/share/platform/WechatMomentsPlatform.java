package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;

/**
 * Same share params as a WeChat friend share, sent to the moments timeline.
 */
public class WechatMomentsPlatform extends WechatFriendPlatform {
    public WechatMomentsPlatform(Context context) {
        super(context);
    }

    @Override
    public ShareEnum.PlatformType getPlatformType() {
        return ShareEnum.PlatformType.WX_MOMENTS;
    }

    @Override
    protected cn.sharesdk.framework.b createSdkPlatform(Context context) {
        return cn.sharesdk.framework.g.a(context, cn.sharesdk.wechat.b.a.u);
    }
}
