/*
 * Bottom share sheet, built once in the constructor from the popup_share layout. It consists of a
 * focusable PopupWindow with eight tappable entries over a translucent Dialog that dims the
 * screen. showDialog() shows the dialog, the dialog then shows the popup, and closing the popup
 * closes the dialog shortly after. Taps are matched by view id in onClick and passed to the
 * abstract onPlatformAction or onOtherAction that a subclass implements.
 */
package com.evvenix.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.util.ResourceUtil;

public abstract class SharePopupView implements View.OnClickListener {
    protected Context context;

    /**
     * All three stay null when the popup_share layout lookup returns -1, which makes showDialog()
     * and dismissPopup() do nothing.
     */
    private PopupWindow popupWindow;
    private Dialog dialog;
    private View popupView;

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so this
     * view must be created on a thread that has one.
     */
    private Handler handler = new Handler();

    protected SharePopupView(Context context) {
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        int layoutId = ResourceUtil.getLayoutId(context, "popup_share");
        if (layoutId != -1) {
            popupView = LayoutInflater.from(context).inflate(layoutId, null);

            // The fourth argument makes the window focusable. Together with the focusable content
            // view below, this lets the key listener receive the menu key.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            // Gives the window a background drawable, even one with no bitmap, which a PopupWindow
            // needs on older platform versions to be closed by outside touches.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

            popupWindow.getContentView().setFocusableInTouchMode(true);
            popupWindow.getContentView().setFocusable(true);
            popupWindow.setAnimationStyle(ResourceUtil.getStyleId(context, "popup_anim"));
            popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the first key-down of the menu key closes the popup and consumes the
                    // event. Repeats, key-ups and other keys return false so normal handling
                    // continues.
                    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0) && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissPopup();
                        return true;
                    }
                    return false;
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (dialog != null && dialog.isShowing()) {

                        // The dialog closes 200 ms after the popup rather than at once.
                        // isShowing() is checked when the popup closes, not when the Runnable
                        // runs.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 200);
                    }

                }
            });

            // Dimmed backdrop; the popup is shown once the dialog appears
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

            // emptyView fills the dialog and is the anchor for showAtLocation. An anchor needs an
            // attached window, which it has only once the dialog is showing, so the popup is shown
            // from onShow.
            int emptyLayoutId = ResourceUtil.getLayoutId(context, "empty");
            final View emptyView = LayoutInflater.from(context).inflate(emptyLayoutId, null);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Combined with FLAG_DIM_BEHIND below, 0.7 dims what lies behind the dialog, on a
            // scale where 0 is no dimming and 1 is fully dark.
            params.dimAmount = 0.7f;
            dialog.getWindow().setAttributes(params);

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialog.setContentView(emptyView);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (popupWindow != null) {
                        popupWindow.showAtLocation(emptyView, Gravity.BOTTOM, 0, 0);
                    }
                }
            });

            bindClickListeners();
        }
    }

    /**
     * Each of the eight view ids must exist in popup_share. A missing one makes findViewById
     * return null and setOnClickListener throw.
     */
    private void bindClickListeners() {

        View layout = popupView.findViewById(ResourceUtil.getViewId(context, "sns_wx_friend_layout"));
        layout.setOnClickListener(this);

        layout = popupView.findViewById(ResourceUtil.getViewId(context, "sns_wx_moments_layout"));
        layout.setOnClickListener(this);

        layout = popupView.findViewById(ResourceUtil.getViewId(context, "sns_qq_layout"));
        layout.setOnClickListener(this);

        layout = popupView.findViewById(ResourceUtil.getViewId(context, "sns_qq_zone_layout"));
        layout.setOnClickListener(this);

        layout = popupView.findViewById(ResourceUtil.getViewId(context, "sns_weibo_layout"));
        layout.setOnClickListener(this);

        layout = popupView.findViewById(ResourceUtil.getViewId(context, "copy_link_layout"));
        layout.setOnClickListener(this);

        layout = popupView.findViewById(ResourceUtil.getViewId(context, "sns_more_layout"));
        layout.setOnClickListener(this);

        layout = popupView.findViewById(ResourceUtil.getViewId(context, "cancel_share"));
        layout.setOnClickListener(this);
    }

    /**
     * Does nothing when no popup exists or it is already hidden. A real dismissal fires the
     * OnDismissListener, which schedules the dialog's close.
     */
    protected void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Ids are looked up by name on every click and compared in turn. copy_link_layout and
     * cancel_share go to onOtherAction, the other six go to onPlatformAction, and a view with none
     * of these ids is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(context, "sns_wx_friend_layout")) {
            onPlatformAction(ShareEnum.PlatformType.WX_FRIEND);
        } else if (v.getId() == ResourceUtil.getViewId(context, "sns_wx_moments_layout")) {
            onPlatformAction(ShareEnum.PlatformType.WX_MOMENTS);
        } else if (v.getId() == ResourceUtil.getViewId(context, "sns_qq_zone_layout")) {
            onPlatformAction(ShareEnum.PlatformType.Q_ZONE);
        } else if (v.getId() == ResourceUtil.getViewId(context, "sns_weibo_layout")) {
            onPlatformAction(ShareEnum.PlatformType.SINA_WEIBO);
        } else if (v.getId() == ResourceUtil.getViewId(context, "sns_more_layout")) {
            onPlatformAction(ShareEnum.PlatformType.MORE);
        } else if (v.getId() == ResourceUtil.getViewId(context, "cancel_share")) {
            onOtherAction(ShareEnum.Other.CANCEL);
        } else if (v.getId() == ResourceUtil.getViewId(context, "sns_qq_layout")) {
            onPlatformAction(ShareEnum.PlatformType.QQ);
        } else if (v.getId() == ResourceUtil.getViewId(context, "copy_link_layout")) {
            onOtherAction(ShareEnum.Other.COPY_LINK);
        }
    }

    /**
     * Only the dialog is shown here; the popup follows from the dialog's OnShowListener.
     */
    protected void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }


    protected Context getContext() {
        return context;
    }

    protected abstract void onPlatformAction(ShareEnum.PlatformType type);

    protected abstract void onOtherAction(ShareEnum.Other otherAction);
}
