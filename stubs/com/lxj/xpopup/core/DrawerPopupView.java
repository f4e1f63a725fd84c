// Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: a popup the full
// height of the screen at its left side, or its right with popupPosition(PopupPosition.Right).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }

    @Override
    int getGravity() {
        return popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
    }

    @Override
    void showWindow(int width, int height) {
        super.showWindow(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
