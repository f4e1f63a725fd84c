/*
 * Inflates the activity_change_permission_v2 layout and keeps typed references to its LinearLayout
 * root and thirteen views inside it. These are five CheckBoxes, five LinearLayouts, one ImageView
 * and two TextViews. Each inflate overload builds the view tree and hands it to bind. bind looks
 * up the IDs one by one and constructs the binding only when every lookup succeeds, so the public
 * final fields are never null. A missing view turns into a NullPointerException whose message
 * carries the resource name of the first absent ID.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityChangePermissionV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbCloudControl;

  @NonNull
  public final CheckBox cbLive;

  @NonNull
  public final CheckBox cbLookback;

  @NonNull
  public final CheckBox cbMessage;

  @NonNull
  public final CheckBox cbTalk;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llCloudControl;

  @NonNull
  public final LinearLayout llLive;

  @NonNull
  public final LinearLayout llLookback;

  @NonNull
  public final LinearLayout llMessage;

  @NonNull
  public final LinearLayout llTalk;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvName;

  /**
   * Private, so the only path to an instance is through bind, which passes all thirteen found
   * views.
   */
  private ActivityChangePermissionV2Binding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbCloudControl, @NonNull CheckBox cbLive, @NonNull CheckBox cbLookback,
      @NonNull CheckBox cbMessage, @NonNull CheckBox cbTalk, @NonNull ImageView ivBack,
      @NonNull LinearLayout llCloudControl, @NonNull LinearLayout llLive,
      @NonNull LinearLayout llLookback, @NonNull LinearLayout llMessage,
      @NonNull LinearLayout llTalk, @NonNull TextView tvConfirm, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.cbCloudControl = cbCloudControl;
    this.cbLive = cbLive;
    this.cbLookback = cbLookback;
    this.cbMessage = cbMessage;
    this.cbTalk = cbTalk;
    this.ivBack = ivBack;
    this.llCloudControl = llCloudControl;
    this.llLive = llLive;
    this.llLookback = llLookback;
    this.llMessage = llMessage;
    this.llTalk = llTalk;
    this.tvConfirm = tvConfirm;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePermissionV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching; the returned root then has no LayoutParams
    // supplied by a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePermissionV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here because inflate would otherwise return the parent, and
    // bind would then cast and search the wrong view. The optional attach happens just below
    // instead.
    View root = inflater.inflate(R.layout.activity_change_permission_v2, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePermissionV2Binding bind(@NonNull View rootView) {
    // The first view that is not found breaks out and its ID is reported.
    int id;
    missingId: {
      // Checks follow this order, so when several views are absent the error names the earliest in
      // the sequence, starting with cb_cloud_control.
      id = R.id.cb_cloud_control;
      CheckBox cbCloudControl = ViewBindings.findChildViewById(rootView, id);
      if (cbCloudControl == null) {
        break missingId;
      }

      id = R.id.cb_live;
      CheckBox cbLive = ViewBindings.findChildViewById(rootView, id);
      if (cbLive == null) {
        break missingId;
      }

      id = R.id.cb_lookback;
      CheckBox cbLookback = ViewBindings.findChildViewById(rootView, id);
      if (cbLookback == null) {
        break missingId;
      }

      id = R.id.cb_message;
      CheckBox cbMessage = ViewBindings.findChildViewById(rootView, id);
      if (cbMessage == null) {
        break missingId;
      }

      id = R.id.cb_talk;
      CheckBox cbTalk = ViewBindings.findChildViewById(rootView, id);
      if (cbTalk == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // findChildViewById searches the whole subtree below rootView, so these LinearLayouts and
      // the CheckBoxes may sit at any nesting depth in the layout.
      id = R.id.ll_cloud_control;
      LinearLayout llCloudControl = ViewBindings.findChildViewById(rootView, id);
      if (llCloudControl == null) {
        break missingId;
      }

      id = R.id.ll_live;
      LinearLayout llLive = ViewBindings.findChildViewById(rootView, id);
      if (llLive == null) {
        break missingId;
      }

      id = R.id.ll_lookback;
      LinearLayout llLookback = ViewBindings.findChildViewById(rootView, id);
      if (llLookback == null) {
        break missingId;
      }

      id = R.id.ll_message;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.ll_talk;
      LinearLayout llTalk = ViewBindings.findChildViewById(rootView, id);
      if (llTalk == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The top view must be a LinearLayout; any other class throws ClassCastException here rather
      // than the missing-view error.
      return new ActivityChangePermissionV2Binding((LinearLayout) rootView, cbCloudControl, cbLive,
          cbLookback, cbMessage, cbTalk, ivBack, llCloudControl, llLive, llLookback, llMessage,
          llTalk, tvConfirm, tvName);
    }
    // Example: if only tv_confirm is absent, the first eleven checks pass, id is left as
    // R.id.tv_confirm, and the message ends with its package:id/tv_confirm name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
