/*
 * Inflates the activity_config_manager layout and keeps typed references to its LinearLayout root
 * and six views below it. The views include a SlidingTabLayout tab strip and a ViewPager. Both
 * inflate overloads lead to bind, which resolves the IDs in a fixed order and returns an instance
 * only if all are present. Otherwise bind throws NullPointerException with the first missing ID's
 * resource name.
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
import androidx.viewpager.widget.ViewPager;

import com.talmerex.robrtc.R;
import com.flyco.tablayout.SlidingTabLayout;

public final class ActivityConfigManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout llTitle;

  /**
   * The view under styleChoice_tab must be a SlidingTabLayout or a subclass; any other class fails
   * with ClassCastException during bind.
   */
  @NonNull
  public final SlidingTabLayout styleChoiceTab;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final ViewPager viewPager;

  private ActivityConfigManagerBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull FrameLayout llTitle, @NonNull SlidingTabLayout styleChoiceTab,
      @NonNull TextView tvName, @NonNull TextView tvSave, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llTitle = llTitle;
    this.styleChoiceTab = styleChoiceTab;
    this.tvName = tvName;
    this.tvSave = tvSave;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the return value as the layout's own top view, so
    // bind receives the LinearLayout rather than the parent. A non-null parent still supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.activity_config_manager, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or a NullPointerException is thrown
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigManagerBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out and its ID is reported.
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

      id = R.id.styleChoice_tab;
      SlidingTabLayout styleChoiceTab = ViewBindings.findChildViewById(rootView, id);
      if (styleChoiceTab == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; otherwise ClassCastException
      // is thrown even with all children present.
      return new ActivityConfigManagerBinding((LinearLayout) rootView, ivBack, llTitle,
          styleChoiceTab, tvName, tvSave, viewPager);
    }
    // Example: if view_pager is absent, id is still R.id.view_pager, and the message ends with its
    // package:id/view_pager name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
