// Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: a popup is a
// FrameLayout holding its layout (getImplLayoutId, inflated on the first show, then onCreate),
// shown in a Dialog window; AttachPopupView uses a PopupWindow instead.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private boolean created;
    private Dialog dialog;
    PopupWindow popupWindow;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout shown in the popup; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the layout is inflated into this view. */
    protected void onCreate() {
    }

    /** The popup's width in pixels (or MATCH_PARENT); 0 wraps the content. */
    protected int getPopupWidth() {
        return popupInfo.popupWidth;
    }

    /** Results of activities started from the popup, handed on by its activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public BasePopupView show() {
        if (dialog != null || popupWindow != null) {
            return this;
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            onCreate();
        }
        int width = getPopupWidth() != 0 ? getPopupWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = popupInfo.popupHeight > 0 ? popupInfo.popupHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        showWindow(width, height);
        return this;
    }

    /** Where a Dialog popup sits in the screen. */
    int getGravity() {
        return Gravity.CENTER;
    }

    void showWindow(int width, int height) {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
        window.setGravity(getGravity());
        if (!popupInfo.hasShadowBg) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setSoftInputMode(popupInfo.moveUpToKeyboard
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.setOnDismissListener(d -> onWindowDismissed());
        dialog.show();
    }

    /** Frees this view from the closed window, so that the popup can be shown again. */
    void onWindowDismissed() {
        dialog = null;
        popupWindow = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
