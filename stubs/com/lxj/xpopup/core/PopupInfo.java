// Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: the settings that
// XPopup.Builder hands to a popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
    public View atView;
    public boolean hasShadowBg = true;
    public int popupWidth;
    public int popupHeight;
    public boolean moveUpToKeyboard = true;
    public PopupPosition popupPosition;
    public int offsetX;
    public int offsetY;
}
