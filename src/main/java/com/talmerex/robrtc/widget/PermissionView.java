/*
 * Shows one user a device is shared with, displaying that user's receiver alias. It has two
 * actions, change permission and cancel sharing, which report the bound user to an optional
 * listener. The binding inflates into the view itself, and each constructor chains to the
 * three-argument one so initView always runs. bindData supplies the user and
 * setPermissionViewListener supplies the receiver; either can be called at any time after
 * construction.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talmerex.robrtc.databinding.LlViewPermissionBinding;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceSharedUser;

public class PermissionView extends FrameLayout {

    private LlViewPermissionBinding binding;
    private DeviceSharedUser deviceSharedUser;
    private IPermissionViewListener iPermissionViewListener;

    public PermissionView(Context context) {
        this(context, null);
    }

    public PermissionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        // With attachToParent set to true, the inflated layout becomes a child of this
        // FrameLayout.
        binding = LlViewPermissionBinding.inflate(LayoutInflater.from(context), this, true);
        binding.tvChangePermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, taps are ignored. If bindData has not been called yet,
                // the listener receives null.
                if (iPermissionViewListener != null) {
                    iPermissionViewListener.onPermissionChange(deviceSharedUser);
                }
            }
        });
        binding.tvShareCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iPermissionViewListener != null) {
                    iPermissionViewListener.onCancel(deviceSharedUser);
                }
            }
        });
    }

    /**
     * Rebinding replaces the user, and later taps report the new one. A null argument throws at
     * getReceiverAlias.
     */
    public void bindData(DeviceSharedUser deviceSharedUser) {
        this.deviceSharedUser = deviceSharedUser;
        binding.tvUserId.setText(deviceSharedUser.getReceiverAlias());
    }

    public DeviceSharedUser getDeviceSharedUser() {
        return deviceSharedUser;
    }

    public void setPermissionViewListener(IPermissionViewListener iPermissionViewListener) {
        this.iPermissionViewListener = iPermissionViewListener;
    }

    public interface IPermissionViewListener {
        void onPermissionChange(DeviceSharedUser sharedUser);

        void onCancel(DeviceSharedUser sharedUser);
    }
}
