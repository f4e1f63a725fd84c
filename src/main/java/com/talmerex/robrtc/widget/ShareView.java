/*
 * Renders one shared-device entry from a ShareDetailItem using a view-binding layout that has two
 * action buttons. bindData stores the item and picks the button texts and backgrounds from its
 * status. Only the INIT status shows both buttons. Both buttons forward the stored item to
 * IShareViewListener, and only while that item's status is INIT. bindData must run before any
 * button can be clicked, because the click handlers read the stored item.
 */
package com.talmerex.robrtc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talmerex.robrtc.R;
import com.talmerex.robrtc.bean.ShareDetailItem;
import com.talmerex.robrtc.databinding.LlViewPermissionBinding;
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceShareStatusEnum;

public class ShareView extends FrameLayout {
    private LlViewPermissionBinding binding;
    private ShareDetailItem deviceSharedUser;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        binding = LlViewPermissionBinding.inflate(LayoutInflater.from(context), this, true);
        binding.tvChangePermission.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iPermissionViewListener != null) {
                    // Taps are ignored unless the bound item is still in INIT status. In other
                    // states the button only displays the status text.
                    if (deviceSharedUser.getStatus() == DeviceShareStatusEnum.INIT.getStatus()) {
                        iPermissionViewListener.onLeftBtn(deviceSharedUser);
                    }
                }
            }
        });
        binding.tvShareCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iPermissionViewListener != null) {
                    if (deviceSharedUser.getStatus() == DeviceShareStatusEnum.INIT.getStatus()) {
                        iPermissionViewListener.onRightBtn(deviceSharedUser);
                    }
                }
            }
        });
    }

    /**
     * A button whose text is null or empty is hidden, and any other button is shown. The text is
     * applied either way.
     */
    public void setBtn(String permissionText, String cancelText) {
        if (TextUtils.isEmpty(permissionText)) {
            binding.tvChangePermission.setVisibility(GONE);
        } else {
            binding.tvChangePermission.setVisibility(VISIBLE);
        }
        if (TextUtils.isEmpty(cancelText)) {
            binding.tvShareCancel.setVisibility(GONE);
        } else {
            binding.tvShareCancel.setVisibility(VISIBLE);
        }
        binding.tvChangePermission.setText(permissionText);
        binding.tvShareCancel.setText(cancelText);
    }

    public void bindData(ShareDetailItem sharedUser) {
        deviceSharedUser = sharedUser;
        binding.tvUserId.setText(sharedUser.getDeviceName());
        // In INIT status, shows both buttons as actions. The other known statuses hide the left
        // button and show the status as text on the right one.
        if (sharedUser.getStatus() == DeviceShareStatusEnum.INIT.getStatus()) {
            setBtn("接收", "拒绝");
            binding.tvChangePermission.setBackgroundResource(R.drawable.round_rect_806f7eff_6);
            binding.tvShareCancel.setBackgroundResource(R.drawable.round_rect_806f7eff_6);
        } else if (sharedUser.getStatus() == DeviceShareStatusEnum.REFUSE.getStatus()) {
            setBtn("", "已拒绝");
            binding.tvChangePermission.setBackgroundResource(R.drawable.round_rect_cc525c71_6);
            binding.tvShareCancel.setBackgroundResource(R.drawable.round_rect_cc525c71_6);
        } else if (sharedUser.getStatus() == DeviceShareStatusEnum.ACCEPT.getStatus()) {
            setBtn("", "已同意");
            binding.tvChangePermission.setBackgroundResource(R.drawable.round_rect_806f7eff_6);
            binding.tvShareCancel.setBackgroundResource(R.drawable.round_rect_806f7eff_6);
        } else if (sharedUser.getStatus() == DeviceShareStatusEnum.CANCEL.getStatus()) {
            setBtn("", "已取消");
            binding.tvChangePermission.setBackgroundResource(R.drawable.round_rect_cc525c71_6);
            binding.tvShareCancel.setBackgroundResource(R.drawable.round_rect_cc525c71_6);
        } else {
            setBtn("", "已过期");
            binding.tvChangePermission.setBackgroundResource(R.drawable.round_rect_cc525c71_6);
            binding.tvShareCancel.setBackgroundResource(R.drawable.round_rect_cc525c71_6);
        }
    }

    /**
     * Returns the item passed to the last bindData call, or null if bindData has not been called
     * yet.
     */
    public ShareDetailItem getDeviceSharedUser() {
        return deviceSharedUser;
    }

    private IShareViewListener iPermissionViewListener;

    public void setPermissionViewListener(IShareViewListener iPermissionViewListener) {
        this.iPermissionViewListener = iPermissionViewListener;
    }

    public interface IShareViewListener {
        /**
         * Called by the left button, only for an item in INIT status.
         */
        void onLeftBtn(ShareDetailItem deviceSharedUser);

        /**
         * Called by the right button, only for an item in INIT status.
         */
        void onRightBtn(ShareDetailItem deviceSharedUser);
    }
}
