/*
 * QQ share target. It builds the SDK params from the content and names its SDK platform "QQ".
 * QZonePlatform reuses these params unchanged.
 */
package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.model.ShareContentModel;
import com.evvenix.share.interfaces.ShareEnum;

public class QQPlatform extends BasePlatform {
    public QQPlatform(Context context) {
        super(context);
    }

    @Override
    protected cn.sharesdk.framework.b.a buildShareParams(ShareContentModel content) {
        cn.sharesdk.framework.b.a shareParam = new cn.sharesdk.framework.b.a();
        shareParam.a("title", content.getTitle());
        shareParam.a("titleUrl", content.getUrl());
        shareParam.a("text", content.getText());
        fillShareParams(shareParam, content, true);
        return shareParam;
    }

    @Override
    public ShareEnum.PlatformType getPlatformType() {
        return ShareEnum.PlatformType.QQ;
    }

    @Override
    protected cn.sharesdk.framework.b createSdkPlatform(Context context) {
        return cn.sharesdk.framework.g.a(context, "QQ");
    }
}
