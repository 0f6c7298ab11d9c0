/*
 * MORE share target, which hands the content to the system share chooser as plain text with the
 * title as subject.
 */
package com.evvenix.share.platform;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenix.model.ShareContentModel;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * The system share chooser with the title and text (and link).
 */
public class MorePlatform extends BaseFunctionPlatform {
    public MorePlatform(Context context) {
        super(context);
    }

    @Override
    protected boolean performShare(ShareContentModel model) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        // When there is a link, it is appended after a space: text T and link L give "T L".
        // Without a link, only the text is sent.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(model.getUrl()) ? model.getText() : model.getText() + " " + model.getUrl());
        getContext().startActivity(Intent.createChooser(intent, model.getTitle()));
        // Returns true as soon as the chooser starts. The user's choice in the chooser is not
        // reported back.
        return true;
    }

    @Override
    public ShareEnum.PlatformType getPlatformType() {
        return ShareEnum.PlatformType.MORE;
    }
}
