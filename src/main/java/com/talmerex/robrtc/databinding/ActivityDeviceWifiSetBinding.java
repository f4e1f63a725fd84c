/*
 * Binds the activity_device_wifi_set layout, whose four required children are a back image, a
 * title frame, a RecyclerView and a SmartRefreshLayout. Calls flow from inflate to bind to the
 * private constructor. bind stops at the first child that cannot be found and throws with that
 * id's resource name, so a returned binding always has all four views. getRoot gives back the
 * LinearLayout that bind received.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class ActivityDeviceWifiSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final SmartRefreshLayout smartRefresh;

  /**
   * Reachable only through bind, after all four children are located.
   */
  private ActivityDeviceWifiSetBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull FrameLayout llTitle, @NonNull RecyclerView rvList,
      @NonNull SmartRefreshLayout smartRefresh) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llTitle = llTitle;
    this.rvList = rvList;
    this.smartRefresh = smartRefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceWifiSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a root with no parent; the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceWifiSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params during inflation. addView attaches afterwards so that
    // root stays the layout root that bind searches. Passing true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_device_wifi_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceWifiSetBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.smart_refresh;
      SmartRefreshLayout smartRefresh = ViewBindings.findChildViewById(rootView, id);
      if (smartRefresh == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after the lookups
      // succeed.
      return new ActivityDeviceWifiSetBinding((LinearLayout) rootView, ivBack, llTitle, rvList,
          smartRefresh);
    }
    // The message names the first missing child in lookup order. For example, with iv_back present
    // and ll_title absent, it reports ll_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
