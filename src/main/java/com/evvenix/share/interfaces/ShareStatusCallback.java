package com.evvenix.share.interfaces;

import java.util.List;

public interface ShareStatusCallback {
    /**
     * statusList and nicknames hold one entry for each SINA_WEIBO or Q_ZONE in types, in that
     * order; a nickname is null when the platform is not authorized.
     */
    public void onPlatformStatus(ShareEnum.PlatformType[] types, List<Boolean> statusList, List<String> nicknames);
}
