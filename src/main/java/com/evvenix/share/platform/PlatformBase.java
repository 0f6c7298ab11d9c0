package com.evvenix.share.platform;

import com.evvenix.share.interfaces.ShareEnum;

/**
 * A share target: BasePlatform for those behind the SDK, BaseFunctionPlatform for local ones.
 */
public abstract class PlatformBase {
    public abstract void share();

    public abstract ShareEnum.PlatformType getPlatformType();
}
