/*
 * Wraps an inflated layout whose root is a LinearLayout and keeps fourteen of its descendant views
 * in final fields: five CheckBoxes, one ImageView, five LinearLayouts and three TextViews. Callers
 * reach bind either through an inflate overload or directly with a tree they inflated themselves.
 * bind looks up every required id in a fixed order. It builds the object only when all of them are
 * found, and otherwise throws with the resource name of the first id that was missing.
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

public final class ActivityShareDevicePermissionV2Binding implements ViewBinding {
  /**
   * This is the view bind received, held as a LinearLayout because bind casts it; getRoot hands it
   * back.
   */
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
  public final TextView tvName;

  @NonNull
  public final TextView tvQrcodeShare;

  @NonNull
  public final TextView tvUserShare;

  /**
   * Private, so bind is the only place an instance is made. Because bind calls it only after every
   * lookup succeeded, none of the fields can be null.
   */
  private ActivityShareDevicePermissionV2Binding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbCloudControl, @NonNull CheckBox cbLive, @NonNull CheckBox cbLookback,
      @NonNull CheckBox cbMessage, @NonNull CheckBox cbTalk, @NonNull ImageView ivBack,
      @NonNull LinearLayout llCloudControl, @NonNull LinearLayout llLive,
      @NonNull LinearLayout llLookback, @NonNull LinearLayout llMessage,
      @NonNull LinearLayout llTalk, @NonNull TextView tvName, @NonNull TextView tvQrcodeShare,
      @NonNull TextView tvUserShare) {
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
    this.tvName = tvName;
    this.tvQrcodeShare = tvQrcodeShare;
    this.tvUserShare = tvUserShare;
  }

  /**
   * Returns the root, narrowing the View type declared by ViewBinding to LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout params from a parent
   * and the caller must place getRoot() in a hierarchy itself.
   */
  @NonNull
  public static ActivityShareDevicePermissionV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityShareDevicePermissionV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true the inflater would return
    // parent instead of the new root, and bind needs the layout's own root. parent is still passed
    // so it can generate layout params for that root.
    View root = inflater.inflate(R.layout.activity_share_device_permission_v2, parent, false);
    // Adding the root here gives the same tree as inflating with attachToRoot true, while keeping
    // root in hand for bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, or the final cast throws ClassCastException. All fourteen ids
   * must also exist below it, since the lookup searches its descendants and not rootView itself.
   */
  @NonNull
  public static ActivityShareDevicePermissionV2Binding bind(@NonNull View rootView) {
    // Declared outside the labeled block, so after a break it still holds the id whose lookup just
    // failed.
    int id;
    missingId: {
      // Each step sets id before searching. For example, if cb_cloud_control and cb_live are
      // present but cb_lookback is absent, id equals R.id.cb_lookback at the break, and only that
      // one is reported.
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

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_share;
      TextView tvQrcodeShare = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeShare == null) {
        break missingId;
      }

      id = R.id.tv_user_share;
      TextView tvUserShare = ViewBindings.findChildViewById(rootView, id);
      if (tvUserShare == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned views, so every constructor argument is
      // non-null.
      return new ActivityShareDevicePermissionV2Binding((LinearLayout) rootView, cbCloudControl,
          cbLive, cbLookback, cbMessage, cbTalk, ivBack, llCloudControl, llLive, llLookback,
          llMessage, llTalk, tvName, tvQrcodeShare, tvUserShare);
    }
    // Turns the numeric id into its full resource name, so the message names the view, ending for
    // instance in id/cb_lookback.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
