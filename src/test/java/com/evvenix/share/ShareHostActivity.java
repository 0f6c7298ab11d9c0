/*
 * A Robolectric-built Activity that creates a ShareManager on itself in onCreate and answers it as
 * content provider, share listener and sign-in listener. getShareContent hands back the same
 * mutable model for every platform, so a test can edit it between taps. Both callbacks append
 * "PLATFORM ACTION" strings to events in arrival order.
 */
package com.evvenix.share;

import android.app.Activity;
import android.os.Bundle;

import com.evvenix.model.ShareContentModel;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareContentProvider;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ThirdLoginListener;

import java.util.ArrayList;
import java.util.List;

/** Hosts the share module for its rule tests: content the tests set, events it hears, sign-in results (InfoDetailActivity is the real host). */
public class ShareHostActivity extends Activity implements ShareContentProvider, ShareActionListener, ThirdLoginListener {
    /**
     * Package-private, like the fields below, so the tests in this package read and change them
     * directly.
     */
    ShareManager share;
    ShareContentModel content = new ShareContentModel();
    List<String> events = new ArrayList<String>();
    ThirdLoginModel login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = new ShareManager(this);
    }

    @Override
    public ShareContentModel getShareContent(ShareEnum.PlatformType type) {
        return content;
    }

    @Override
    public void onShareAction(ShareEnum.ActionType action, ShareEnum.PlatformType type) {
        // Enum names joined by a space, e.g. "QQ START" or "COPY_LINK ERROR_EMPTY_SHARE_DATA".
        events.add(type + " " + action);
    }

    @Override
    public void onLoginAction(ShareEnum.PlatformType type, ShareEnum.ActionType action, ThirdLoginModel model) {
        events.add(type + " " + action);
        // Only a non-null model replaces login, so a later START or ERROR event carrying null
        // keeps the last sign-in result.
        if (model != null) {
            login = model;
        }
    }
}
