/*
 * COPY_LINK share target, which puts the content's link on the system clipboard.
 */
package com.evvenix.share.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.evvenix.model.ShareContentModel;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Copies the content's link to the clipboard; no link is an error.
 */
public class CopyLinkPlatform extends BaseFunctionPlatform {
    public CopyLinkPlatform(Context context) {
        super(context);
    }

    @Override
    protected boolean performShare(ShareContentModel model) {
        // A null or empty link returns false, which this class treats as an error, and nothing is
        // copied.
        if (TextUtils.isEmpty(model.getUrl())) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The title becomes the clip's label and the link its text. This replaces whatever the
        // clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(model.getTitle(), model.getUrl()));
        return true;
    }

    @Override
    public ShareEnum.PlatformType getPlatformType() {
        return ShareEnum.PlatformType.COPY_LINK;
    }
}
