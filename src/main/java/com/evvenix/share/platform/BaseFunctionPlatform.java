/*
 * Base for platforms whose sharing happens entirely inside performShare. share() sends START,
 * fetches content from the Context's ShareContentProvider, checks it, and reports COMPLETE or an
 * error through the Context's ShareActionListener.
 */
package com.evvenix.share.platform;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.model.ShareContentModel;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareContentProvider;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Platforms with no SDK behind them. share() completes locally once performShare succeeds.
 */
public abstract class BaseFunctionPlatform extends PlatformBase {
    /**
     * Both stay null unless the Context implements the interface. In that case no notification is
     * sent and no content is found.
     */
    protected ShareActionListener actionListener;
    protected ShareContentProvider contentProvider;
    private Context context;

    public BaseFunctionPlatform(Context context) {
        this.context = context;
        initListeners();
    }

    private void initListeners() {
        if (this.context instanceof ShareContentProvider) {
            this.contentProvider = (ShareContentProvider) this.context;
        }
        if (this.context instanceof ShareActionListener) {
            this.actionListener = (ShareActionListener) this.context;
        }

    }

    protected ShareContentModel getShareContent() {
        return contentProvider == null ? null : contentProvider.getShareContent(getPlatformType());
    }

    public void share() {
        notifyStart();
        ShareContentModel model = getShareContent();
        // A null model, or an empty title or text, reports ERROR_EMPTY_SHARE_DATA without calling
        // performShare. A missing provider counts as a null model.
        if (model == null || TextUtils.isEmpty(model.getTitle()) || TextUtils.isEmpty(model.getText())) {
            notifyError(BasePlatform.ERROR_EMPTY_SHARE_DATA, null);
        } else {
            if (performShare(model)) {
                notifyComplete();
            } else {
                // Code 2 matches no case in notifyError, so a false from performShare reaches the
                // listener as ActionType.ERROR.
                notifyError(2, null);
            }
        }
    }

    protected void notifyStart() {
        if (actionListener != null) {
            actionListener.onShareAction(ShareEnum.ActionType.START, getPlatformType());
        }
    }

    /**
     * Runs synchronously on the caller's thread inside share(); return true to have COMPLETE
     * reported.
     */
    protected abstract boolean performShare(ShareContentModel model);

    public abstract ShareEnum.PlatformType getPlatformType();

    public Context getContext() {
        return context;
    }

    protected void notifyComplete() {
        if (actionListener != null) {
            actionListener.onShareAction(ShareEnum.ActionType.COMPLETE, getPlatformType());
        }
    }

    /**
     * Logs only when a listener exists. ERROR_NO_PLATFORM and ERROR_EMPTY_SHARE_DATA have their
     * own action types, and every other code becomes ERROR.
     */
    protected void notifyError(int errorCode, Throwable throwable) {
        if (actionListener != null) {
            Log.e("TAG", "BaseFunctionPlatform:_onError()", throwable);
            switch (errorCode) {
                case BasePlatform.ERROR_NO_PLATFORM:
                    actionListener.onShareAction(ShareEnum.ActionType.ERROR_EMPYT_PLATFORM, getPlatformType());
                    break;
                case BasePlatform.ERROR_EMPTY_SHARE_DATA:
                    actionListener.onShareAction(ShareEnum.ActionType.ERROR_EMPTY_SHARE_DATA, getPlatformType());
                    break;
                default:
                    actionListener.onShareAction(ShareEnum.ActionType.ERROR, getPlatformType());
                    break;
            }
        }
    }
}
