package com.evvenix.share.interfaces;

import com.evvenix.model.ThirdLoginModel;

public interface ThirdLoginListener {
    /**
     * Implemented by the Context given to platforms. model is set only with COMPLETE.
     */
    public void onLoginAction(ShareEnum.PlatformType type, ShareEnum.ActionType action, ThirdLoginModel model);
}
