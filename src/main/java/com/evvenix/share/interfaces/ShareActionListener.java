package com.evvenix.share.interfaces;

public interface ShareActionListener {
    /**
     * Implemented by the Context given to platforms; receives START, then COMPLETE, CANCEL or an
     * error for each share.
     */
    public void onShareAction(ShareEnum.ActionType action, ShareEnum.PlatformType type);
}
