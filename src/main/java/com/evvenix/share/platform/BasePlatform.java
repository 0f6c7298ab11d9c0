/*
 * Base for platforms backed by the SDK object that createSdkPlatform returns. The constructor
 * passes this, as an implementer of c, to that object's a(), and takes the content provider and
 * both listeners from the Context when it implements them. share() checks the content, builds SDK
 * params on an AsyncTask and hands them to b(), while login() calls f(null). The three a(...)
 * overrides post Messages to CallbackHandler, which replays them as handleComplete, handleError or
 * handleCancel. These read actionType, set by the last share() or login(), to notify either the
 * ShareActionListener or the ThirdLoginListener.
 */
package com.evvenix.share.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.model.PlatformCallBackModel;
import com.evvenix.model.ShareContentModel;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareContentProvider;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ThirdLoginListener;
import com.evvenix.util.ShareContentUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class BasePlatform extends PlatformBase implements cn.sharesdk.framework.c {
    /**
     * Message what codes used by callbackHandler, one for each kind of SDK callback.
     */
    public static final int ACTION_COMPLETE = 1;
    public static final int ACTION_ERROR = 2;
    public static final int ACTION_CANCEL = 3;
    /**
     * Local error codes, all negative. handleError has cases for four of them, so
     * ERROR_PLATFORM_FAILURE, like any other value, is reported as plain ERROR.
     */
    public static final int ERROR_EMPTY_SHARE_DATA = -1000;
    public static final int ERROR_NO_PLATFORM = -1001;
    public static final int ERROR_PLATFORM_FAILURE = -1002;
    public static final int ERROR_NO_CLIENT = -1003;
    public static final int ERROR_NO_WX_CLIENT = -1004;
    protected ShareActionListener actionListener;
    private ThirdLoginListener loginListener;
    private Context context;
    private ShareContentProvider contentProvider;
    private cn.sharesdk.framework.b sdkPlatform;
    /**
     * Built in the field initializer with no Looper argument, so the constructing thread must have
     * a Looper or construction throws.
     */
    private CallbackHandler callbackHandler = new CallbackHandler(this);
    /**
     * Set by each login() or share() and read when callbacks arrive, so a callback is routed by
     * the most recent call on this instance. It stays SHARE until login() runs.
     */
    private ActionType actionType = ActionType.SHARE;

    public BasePlatform(Context context) {
        this.context = context;
        // createSdkPlatform is called from this constructor before any subclass field initializers
        // run, so an override must not depend on subclass instance fields.
        sdkPlatform = createSdkPlatform(this.context);
        if (sdkPlatform != null) {
            // A null SDK object is not reported here. checkReady reports it as ERROR_NO_PLATFORM
            // when login() or shareContent() runs.
            sdkPlatform.a(this);
        }

        if (this.context instanceof ShareContentProvider) {
            this.contentProvider = (ShareContentProvider) this.context;
        }

        if (this.context instanceof ShareActionListener) {
            this.actionListener = (ShareActionListener) this.context;
        }
        if (this.context instanceof ThirdLoginListener) {
            this.loginListener = (ThirdLoginListener) this.context;
        }
    }

    /**
     * actionType is set before notifyStart, so START and every later callback go to the
     * ThirdLoginListener. f(null) runs only when checkReady passes; otherwise checkReady has
     * already reported the error.
     */
    public void login() {
        actionType = ActionType.THIRD_LOGIN;
        notifyStart();
        if (checkReady()) {
            sdkPlatform.f(null);
        }
    }

    public void share() {
        actionType = ActionType.SHARE;
        notifyStart();
        ShareContentModel model = getShareContent();
        // Invalid content is reported as ERROR_EMPTY_SHARE_DATA right away. Valid content is
        // turned into SDK params by buildShareParams on a background thread, and shareContent runs
        // once that task finishes.
        if (model == null || TextUtils.isEmpty(model.getTitle()) || TextUtils.isEmpty(model.getText())) {
            handleError(null, ERROR_EMPTY_SHARE_DATA, null);
        } else {
            new ShareTask().execute(model);
        }
    }

    protected void notifyStart() {
        switch (actionType) {
            case SHARE:
                if (actionListener != null) {
                    actionListener.onShareAction(ShareEnum.ActionType.START, getPlatformType());
                }
                break;
            case THIRD_LOGIN:
                if (loginListener != null) {
                    loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.START, null);
                }
                break;
        }
    }

    protected void shareContent(cn.sharesdk.framework.b.a shareParam) {
        // Runs from ShareTask.onPostExecute, so readiness is checked only after the params are
        // built.
        if (checkReady()) {
            sdkPlatform.b(shareParam);
        }
    }

    /**
     * Checks in order. A null SDK object or an ungranted WRITE_EXTERNAL_STORAGE gives
     * ERROR_NO_PLATFORM; otherwise, l() false with isWechatPlatform() true gives
     * ERROR_NO_WX_CLIENT. A false return means the error is already reported, so callers just
     * stop.
     */
    protected boolean checkReady() {
        boolean ready = false;
        if (sdkPlatform == null || !hasStoragePermission()) {
            handleError(null, ERROR_NO_PLATFORM, null);
        } else {
            if (!sdkPlatform.l() && isWechatPlatform()) {
                handleError(null, ERROR_NO_WX_CLIENT, null);
            }else {
                ready = true;
            }
        }

        return ready;
    }

    /**
     * Compares the SDK object's a() with three u constants. sdkPlatform must be non-null, which
     * checkReady ensures before calling this.
     */
    public boolean isWechatPlatform() {
        return sdkPlatform.a().equals(cn.sharesdk.wechat.b.a.u) || sdkPlatform.a().equals(cn.sharesdk.wechat.c.a.u)
                || sdkPlatform.a().equals(cn.sharesdk.wechat.a.a.u);
    }

    /**
     * Checks a new SDK object from createSdkPlatform rather than sdkPlatform. Returns false when
     * that object is null, otherwise the result of its m().
     */
    public boolean isAuthorized() {
        cn.sharesdk.framework.b platform = createSdkPlatform(getContext());
        if (platform == null) {
            return false;
        }

        return platform.m();
    }

    /**
     * isAuthorized() checks a separate object, while the user info is read from sdkPlatform.
     * Returns null when m() is false or q() returns null.
     */
    public String getNickname() {
        String nickName = null;
        if (isAuthorized()) {
            cn.sharesdk.framework.d userInfo = sdkPlatform.q();
            if (userInfo != null) {
                nickName = userInfo.a("nickname");
            }
        }
        return nickName;
    }

    /**
     * Calls r() only when the SDK object exists and m() is true, matching the loop in
     * ShareSdkController.removeAllAccounts().
     */
    public void removeAccount() {
        if (sdkPlatform != null && sdkPlatform.m()) {
            sdkPlatform.r();
        }
    }

    protected ShareContentModel getShareContent() {
        return contentProvider == null ? null : contentProvider.getShareContent(getPlatformType());
    }

    /**
     * Asks PackageManager whether this package holds WRITE_EXTERNAL_STORAGE; checkReady treats a
     * missing grant the same as a missing platform.
     */
    protected boolean hasStoragePermission() {
        PackageManager packageManager = context.getPackageManager();
        int permission = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    public Context getContext() {
        return context;
    }

    protected abstract cn.sharesdk.framework.b.a buildShareParams(ShareContentModel content);

    public abstract ShareEnum.PlatformType getPlatformType();

    protected abstract cn.sharesdk.framework.b createSdkPlatform(Context context);

    /**
     * Chooses between c() with the image URL and b() with
     * ShareContentUtil.getImagePath(contentModel). With supportImageUrl, a non-empty URL wins.
     * Without it, c() is used only when there is neither a bitmap nor an image path. For example,
     * a model with just a URL goes to c(), while one with a bitmap goes to b() even if a URL is
     * set.
     */
    protected void fillShareParams(cn.sharesdk.framework.b.a shareParam, ShareContentModel contentModel, boolean supportImageUrl) {
        if (supportImageUrl) {
            if (!TextUtils.isEmpty(contentModel.getImageUrl())) {
                shareParam.c(contentModel.getImageUrl());
            } else {
                shareParam.b(ShareContentUtil.getImagePath(contentModel));
            }
        } else {
            if (contentModel.getShareBitmap() == null && TextUtils.isEmpty(contentModel.getImagePath())) {
                shareParam.c(contentModel.getImageUrl());
            } else {
                shareParam.b(ShareContentUtil.getImagePath(contentModel));
            }
        }
    }

    /**
     * Each callback copies its arguments into a PlatformCallBackModel and posts it. The handling
     * runs later on callbackHandler's thread, not inside this call.
     */
    @Override
    public void a(cn.sharesdk.framework.b platform, int action, HashMap<String, Object> response) {
        PlatformCallBackModel callBackModel = new PlatformCallBackModel();
        callBackModel.setPlatform(platform);
        callBackModel.setAction(action);
        callBackModel.setHashMap(response);
        Message message = callbackHandler.obtainMessage(ACTION_COMPLETE);
        message.obj = callBackModel;
        message.sendToTarget();
    }

    /**
     * The action value travels in the model, and CallbackHandler passes it to handleError in the
     * error-code position.
     */
    @Override
    public void a(cn.sharesdk.framework.b platform, int action, Throwable throwable) {
        PlatformCallBackModel callBackModel = new PlatformCallBackModel();
        callBackModel.setPlatform(platform);
        callBackModel.setAction(action);
        callBackModel.setThrowable(throwable);
        Message message = callbackHandler.obtainMessage(ACTION_ERROR);
        message.obj = callBackModel;
        message.sendToTarget();
    }

    @Override
    public void a(cn.sharesdk.framework.b platform, int action) {
        PlatformCallBackModel callBackModel = new PlatformCallBackModel();
        callBackModel.setPlatform(platform);
        callBackModel.setAction(action);
        Message message = callbackHandler.obtainMessage(ACTION_CANCEL);
        message.obj = callBackModel;
        message.sendToTarget();
    }

    /**
     * For SHARE this only reports COMPLETE. For THIRD_LOGIN it builds a ThirdLoginModel from the
     * SDK user data and the response map. Missing user data or a missing response is sent through
     * handleError as ERROR_EMPTY_SHARE_DATA, which then reaches the login listener.
     */
    protected void handleComplete(cn.sharesdk.framework.b platform, int action, HashMap<String, Object> response) {
        switch (actionType) {
            case SHARE:
                if (actionListener != null) {
                    actionListener.onShareAction(ShareEnum.ActionType.COMPLETE, getPlatformType());
                }
                break;
            case THIRD_LOGIN:
                if (loginListener != null) {
                    cn.sharesdk.framework.d userData = platform.q();
                    if (userData == null || response == null || platform == null) {
                        handleError(null, BasePlatform.ERROR_EMPTY_SHARE_DATA, null);
                        return;
                    }

                    // Each platform reports the user's name and avatar under its own key
                    String nickName = "";
                    // The first non-null key wins. A response with both nick and nickname yields
                    // nick, and with none of the three keys the name stays empty.
                    if (response.get("screen_name") != null) {
                        nickName = response.get("screen_name").toString();
                    } else if (response.get("nick") != null) {
                        nickName = response.get("nick").toString();
                    } else if (response.get("nickname") != null) {
                        nickName = response.get("nickname").toString();
                    }

                    String avatar = "";
                    // The avatar follows the same precedence rule: avatar_large, then
                    // figureurl_qq_2, figureurl_2, avatar_hd and headimgurl, else empty.
                    if (response.get("avatar_large") != null) {
                        avatar = response.get("avatar_large").toString();
                    } else if (response.get("figureurl_qq_2") != null) {
                        avatar = response.get("figureurl_qq_2").toString();
                    } else if (response.get("figureurl_2") != null) {
                        avatar = response.get("figureurl_2").toString();
                    } else if (response.get("avatar_hd") != null) {
                        avatar = response.get("avatar_hd").toString();
                    } else if (response.get("headimgurl") != null) {
                        avatar = response.get("headimgurl").toString();
                    }

                    ThirdLoginModel model = new ThirdLoginModel();
                    model.setNickname(nickName);
                    model.setOpenid(userData.g());
                    model.setThird_name(platform.a());
                    model.setThird_token(userData.a());

                    model.setAvatar(avatar);

                    loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.COMPLETE, model);
                }
                break;
        }

    }

    /**
     * Always logs, then notifies only the listener for the current actionType. Any code not equal
     * to one of the four handled constants becomes ERROR.
     */
    protected void handleError(cn.sharesdk.framework.b platform, int errorCode, Throwable throwable) {
        Log.e("TAG", "BasePlatform:_onError()", throwable);
        if (actionType == ActionType.THIRD_LOGIN) {
            if (loginListener != null) {
                switch (errorCode) {
                    case ERROR_NO_PLATFORM:
                        loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.ERROR_EMPYT_PLATFORM, null);
                        break;
                    case ERROR_EMPTY_SHARE_DATA:
                        loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.ERROR_EMPTY_SHARE_DATA, null);
                        break;
                    case ERROR_NO_CLIENT:
                        loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.ERROR_NO_CLIENT, null);
                        break;
                    case ERROR_NO_WX_CLIENT:
                        loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.ERROR_NO_WX_CLIENT, null);
                        break;
                    default:
                        loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.ERROR, null);
                        break;
                }
            }
        } else if (actionType == ActionType.SHARE) {
            if (actionListener != null) {
                switch (errorCode) {
                    case ERROR_NO_PLATFORM:
                        actionListener.onShareAction(ShareEnum.ActionType.ERROR_EMPYT_PLATFORM, getPlatformType());
                        break;
                    case ERROR_EMPTY_SHARE_DATA:
                        actionListener.onShareAction(ShareEnum.ActionType.ERROR_EMPTY_SHARE_DATA, getPlatformType());
                        break;
                    case ERROR_NO_CLIENT:
                        actionListener.onShareAction(ShareEnum.ActionType.ERROR_NO_CLIENT, getPlatformType());
                        break;
                    case ERROR_NO_WX_CLIENT:
                        actionListener.onShareAction(ShareEnum.ActionType.ERROR_NO_WX_CLIENT, getPlatformType());
                        break;
                    default:
                        actionListener.onShareAction(ShareEnum.ActionType.ERROR, getPlatformType());
                        break;
                }
            }
        }

    }

    /**
     * A cancel carries no payload, and only the listener matching actionType hears it.
     */
    protected void handleCancel(cn.sharesdk.framework.b platform, int action) {
        switch (actionType) {
            case SHARE:
                if (actionListener != null) {
                    actionListener.onShareAction(ShareEnum.ActionType.CANCEL, getPlatformType());
                }
                break;
            case THIRD_LOGIN:
                if (loginListener != null) {
                    loginListener.onLoginAction(getPlatformType(), ShareEnum.ActionType.CANCEL, null);
                }
                break;
        }

    }

    /**
     * Decides which listener receives the START, COMPLETE, ERROR and CANCEL reports.
     */
    private enum ActionType {
        SHARE,
        THIRD_LOGIN
    }

    // Delivers SDK callbacks on the thread that created the platform
    private static class CallbackHandler extends Handler {
        /**
         * Static with a weak reference, so queued messages do not keep the platform reachable. If
         * the platform has been collected, the message is dropped.
         */
        private WeakReference<BasePlatform> platformRef;

        public CallbackHandler(BasePlatform platform) {
            platformRef = new WeakReference<BasePlatform>(platform);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages without a PlatformCallBackModel are ignored; msg.what selects the handler
            // method.
            if (msg != null && msg.obj instanceof PlatformCallBackModel) {
                BasePlatform platform = platformRef.get();
                if (platform == null) {
                    return;
                }

                PlatformCallBackModel model = (PlatformCallBackModel) msg.obj;
                switch (msg.what) {
                    case BasePlatform.ACTION_COMPLETE:
                        platform.handleComplete(model.getPlatform(), model.getAction(), model.getHashMap());
                        break;
                    case BasePlatform.ACTION_ERROR:
                        platform.handleError(model.getPlatform(), model.getAction(), model.getThrowable());
                        break;
                    case BasePlatform.ACTION_CANCEL:
                        platform.handleCancel(model.getPlatform(), model.getAction());
                        break;
                }
            }
        }
    }

    /**
     * An inner class, so the concrete platform's buildShareParams runs in doInBackground off the
     * main thread, and shareContent runs in onPostExecute on the main thread. Only the first model
     * passed to execute() is used.
     */
    private class ShareTask extends AsyncTask<ShareContentModel, Void, cn.sharesdk.framework.b.a> {

        @Override
        protected cn.sharesdk.framework.b.a doInBackground(ShareContentModel... params) {
            return buildParams(params);
        }

        @Override
        protected void onPostExecute(cn.sharesdk.framework.b.a shareParams) {
            shareWith(shareParams);
        }

        protected cn.sharesdk.framework.b.a buildParams(ShareContentModel... params) {
            return buildShareParams(params[0]);
        }

        protected void shareWith(cn.sharesdk.framework.b.a shareParams) {
            shareContent(shareParams);
        }
    }
}
