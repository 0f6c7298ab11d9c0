/*
 * Gives share content for a platform type; platforms query their Context through it.
 */
package com.evvenix.share.interfaces;

import com.evvenix.model.ShareContentModel;

public interface ShareContentProvider {
    public ShareContentModel getShareContent(ShareEnum.PlatformType type);
}
