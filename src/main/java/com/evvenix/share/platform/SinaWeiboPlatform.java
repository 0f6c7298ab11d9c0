package com.evvenix.share.platform;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.model.ShareContentModel;
import com.evvenix.share.interfaces.ShareEnum;

public class SinaWeiboPlatform extends BasePlatform {
    public SinaWeiboPlatform(Context context) {
        super(context);
    }

    /**
     * A post has no link field, so the link goes at the end of the text; the image is uploaded
     * from a local file when there is one.
     */
    @Override
    protected cn.sharesdk.framework.b.a buildShareParams(ShareContentModel content) {
        cn.sharesdk.framework.b.a shareParam = new cn.sharesdk.framework.b.a();
        shareParam.a("title", content.getTitle());
        shareParam.a("text", TextUtils.isEmpty(content.getUrl()) ? content.getText() : content.getText() + " " + content.getUrl());
        fillShareParams(shareParam, content, false);
        return shareParam;
    }

    @Override
    public ShareEnum.PlatformType getPlatformType() {
        return ShareEnum.PlatformType.SINA_WEIBO;
    }

    @Override
    protected cn.sharesdk.framework.b createSdkPlatform(Context context) {
        return cn.sharesdk.framework.g.a(context, "SinaWeibo");
    }
}
