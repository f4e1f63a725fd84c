/*
 * Shows a side drawer with the device SDK version and two checkboxes, live-stream info and VR360,
 * all read from a host listener given at construction. onCreate looks up the views in the layout
 * named by getImplLayoutId, fills them from the listener, then sends each later checkbox toggle
 * back to it. The listener must be non-null, because onCreate calls it without a check.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talmerex.robrtc.R;
import com.lxj.xpopup.core.DrawerPopupView;

public class ListDrawerPopupView extends DrawerPopupView {

    private IListDrawerPopupListener listener;
    private TextView mTvSdkVersion;
    private boolean mIsOpenLiveInfo;
    private CheckBox mCbLive;
    private CheckBox mCbVR360;

    public ListDrawerPopupView(Context context, IListDrawerPopupListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_list_drawer;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mTvSdkVersion = findViewById(R.id.tv_devices_version);
        mCbVR360 = findViewById(R.id.cb_vr360_check);
        // The version string goes under a label line, split from it by a newline, so the text view
        // shows two lines.
        mTvSdkVersion.setText("设备版本号:\n" + listener.getDeviceSdkVersion());
        mCbLive = (CheckBox) findViewById(R.id.cb_live_check);
        // The stored state is applied before the change listener is attached, so this initial
        // setChecked does not call setLiveStreamInfo back on the host.
        mCbLive.setChecked(listener.isShowLiveStreamInfo());
        mCbLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.setLiveStreamInfo(isChecked);
            }
        });

        // As with the live checkbox, the state is set first so that loading the initial value is
        // not reported as a toggle.
        mCbVR360.setChecked(listener.isVR360());
        mCbVR360.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.setVR360(isChecked);
            }
        });
    }

    /**
     * The host supplies the device version and the live-info and VR360 states, and receives each
     * checkbox toggle.
     */
    public interface IListDrawerPopupListener {
        boolean isShowLiveStreamInfo();

        boolean isVR360();

        void setLiveStreamInfo(boolean isShow);

        void setVR360(boolean isShow);

        String getDeviceSdkVersion();
    }


}
