// Stand-in for the XPopup library (com.lxj.xpopup), which no registry serves: told which entry of
// a bottom list was picked.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
