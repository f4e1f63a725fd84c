// Stand-in for SmartRefreshHorizontal (com.scwang.smart.refresh.horizontal), which no registry
// serves: an XML-inflatable SmartRefreshLayout of the served refresh-layout-kernel, which does
// the refreshing and loading (pulled vertically, where the library turns the pull sideways).
package com.scwang.smart.refresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SmartRefreshHorizontal extends SmartRefreshLayout {
    public SmartRefreshHorizontal(Context context) {
        super(context);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
