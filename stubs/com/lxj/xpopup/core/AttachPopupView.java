// Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: a popup in a
// PopupWindow below the atView (above it when there is no room), moved by offsetX and offsetY;
// a touch outside closes it.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    void showWindow(int width, int height) {
        popupWindow = new PopupWindow(this, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this::onWindowDismissed);
        if (popupInfo.atView != null) {
            popupWindow.showAsDropDown(popupInfo.atView, popupInfo.offsetX, popupInfo.offsetY);
        } else {
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER,
                    popupInfo.offsetX, popupInfo.offsetY);
        }
    }
}
