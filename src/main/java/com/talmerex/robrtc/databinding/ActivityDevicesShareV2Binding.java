/*
 * Binds the activity_devices_share_v2 layout and exposes six required views: two images, a
 * container, a title frame, and two text views. A caller inflates, which hands the new root to
 * bind, or calls bind directly on an existing tree. bind looks up each child id in alphabetical
 * order of name and constructs the binding only when all six are found. On the first miss it
 * throws, naming that id, so an instance never carries a null view.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityDevicesShareV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceSerNo;

  /**
   * Called only from bind; fields are assigned once and never change.
   */
  private ActivityDevicesShareV2Binding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivIcon, @NonNull LinearLayout llContainer, @NonNull FrameLayout llTitle,
      @NonNull TextView tvDeviceName, @NonNull TextView tvDeviceSerNo) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivIcon = ivIcon;
    this.llContainer = llContainer;
    this.llTitle = llTitle;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceSerNo = tvDeviceSerNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevicesShareV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is returned standalone and its XML
    // layout params are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevicesShareV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params, and attaching is done by hand below. That
    // way bind searches the layout's own root, which inflating with attach true would replace with
    // the parent. A true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_devices_share_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevicesShareV2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_device_serNo;
      TextView tvDeviceSerNo = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSerNo == null) {
        break missingId;
      }

      // All six children exist here. The cast still throws ClassCastException if the root view is
      // not a LinearLayout.
      return new ActivityDevicesShareV2Binding((LinearLayout) rootView, ivBack, ivIcon, llContainer,
          llTitle, tvDeviceName, tvDeviceSerNo);
    }
    // id is whichever lookup failed. If tv_device_name is absent, the message names it, and
    // tv_device_serNo is not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
