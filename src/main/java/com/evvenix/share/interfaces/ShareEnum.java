/*
 * Holds the share enums. PlatformType lists the share targets, ActionType the stages and failures
 * sent to the share and login listeners, and Other the popup entries that are not platforms.
 */
package com.evvenix.share.interfaces;

public class ShareEnum {
    public enum PlatformType {
        WX_FRIEND,
        WX_MOMENTS,
        QQ,
        Q_ZONE,
        SINA_WEIBO,
        COPY_LINK,
        MORE
    }

    public enum ActionType {
        START,
        COMPLETE,
        CANCEL,
        ERROR,
        ERROR_EMPYT_PLATFORM,
        ERROR_EMPTY_SHARE_DATA,
        ERROR_NO_CLIENT,
        ERROR_NO_WX_CLIENT
    }

    /** Popup entries that are not a platform. */
    public enum Other {
        CANCEL,
        COPY_LINK
    }
}
