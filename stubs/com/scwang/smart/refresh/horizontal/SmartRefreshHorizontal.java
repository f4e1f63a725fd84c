// Stand-in for SmartRefreshHorizontal (com.scwang.smart.refresh.horizontal), which no registry
// serves: an XML-inflatable SmartRefreshLayout of the served refresh-layout-kernel, which does
// the refreshing and loading (pulled vertically, where the library turns the pull sideways), with the
// plain header when the layout names none (without a header, autoRefresh springs back).
package com.scwang.smart.refresh.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

public class SmartRefreshHorizontal extends SmartRefreshLayout {
    public SmartRefreshHorizontal(Context context) {
        super(context);
    }

    public SmartRefreshHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getRefreshHeader() == null) {
            setRefreshHeader(new RefreshHeaderWrapper(new View(getContext())));
        }
    }
}
