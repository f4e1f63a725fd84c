/*
 * Holds the LinearLayout root of an inflated layout together with seven descendants found by id:
 * two ImageViews, a FrameLayout, three TextViews and a ViewPager2. Both inflate overloads end in
 * bind, which searches for the ids in a fixed order. bind either builds the object from all seven
 * views or throws, naming the first one not found.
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
import androidx.viewpager2.widget.ViewPager2;

import com.talmerex.robrtc.R;

public final class ActivityShareDevicesV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final TextView tvMineDevices;

  @NonNull
  public final TextView tvShareDevices;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only bind calls this, after each lookup has succeeded.
   */
  private ActivityShareDevicesV2Binding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivScan, @NonNull FrameLayout llTitle, @NonNull TextView tvMineDevices,
      @NonNull TextView tvShareDevices, @NonNull TextView tvTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivScan = ivScan;
    this.llTitle = llTitle;
    this.tvMineDevices = tvMineDevices;
    this.tvShareDevices = tvShareDevices;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareDevicesV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls addView on it.
   */
  @NonNull
  public static ActivityShareDevicesV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root rather than parent; parent still
    // supplies layout params for it.
    View root = inflater.inflate(R.layout.activity_share_devices_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareDevicesV2Binding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the error path can read the id of the lookup that failed.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      // findChildViewById is generic, so if the view with this id is not a FrameLayout, the
      // assignment fails with ClassCastException instead of yielding null.
      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.tv_mine_devices;
      TextView tvMineDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvMineDevices == null) {
        break missingId;
      }

      id = R.id.tv_share_devices;
      TextView tvShareDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvShareDevices == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout throws ClassCastException if the tree passed to bind has
      // a different root type.
      return new ActivityShareDevicesV2Binding((LinearLayout) rootView, ivBack, ivScan, llTitle,
          tvMineDevices, tvShareDevices, tvTitle, viewPager);
    }
    // getResourceName converts the failed id to a readable name. An id unknown to the resources
    // would make this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
