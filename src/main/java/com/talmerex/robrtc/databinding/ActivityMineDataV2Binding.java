/*
 * Holds typed references to the views of the activity_mine_data_v2 layout: a FrameLayout root
 * holding a back icon, a RoundedImageView head, a FrameLayout title bar, two LinearLayout rows and
 * five text views. The inflate overloads produce the view tree and delegate to bind. Bind requires
 * all ten children by id before it constructs the binding. The instance then serves as the single
 * holder of these views; its fields are final and cannot be reassigned after creation.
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
import com.makeramen.roundedimageview.RoundedImageView;

public final class ActivityMineDataV2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoundedImageView ivHead;

  @NonNull
  public final LinearLayout llChangePassword;

  /**
   * Declared as a FrameLayout, and bind looks up ll_title with that type, so the layout must give
   * this id a FrameLayout or a compatible subclass.
   */
  @NonNull
  public final FrameLayout llTitle;

  /**
   * A row container rather than a text view; the separate tvUserName field holds the text itself.
   */
  @NonNull
  public final LinearLayout llUserName;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUnregister;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private constructor; bind is the only caller and passes the root plus the ten children it
   * found, in field order.
   */
  private ActivityMineDataV2Binding(@NonNull FrameLayout rootView, @NonNull ImageView ivBack,
      @NonNull RoundedImageView ivHead, @NonNull LinearLayout llChangePassword,
      @NonNull FrameLayout llTitle, @NonNull LinearLayout llUserName, @NonNull TextView tvPhone,
      @NonNull TextView tvTitle, @NonNull TextView tvUnregister, @NonNull TextView tvUserName,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivHead = ivHead;
    this.llChangePassword = llChangePassword;
    this.llTitle = llTitle;
    this.llUserName = llUserName;
    this.tvPhone = tvPhone;
    this.tvTitle = tvTitle;
    this.tvUnregister = tvUnregister;
    this.tvUserName = tvUserName;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMineDataV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMineDataV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached every time; a non-null parent only shapes the layout params. Attaching
    // happens below, and only when requested, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_mine_data_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMineDataV2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Setting id just before each lookup means a break leaves it holding the first unmet id. For
    // instance, if iv_head exists but ll_change_password does not, id ends at ll_change_password
    // and later ids are never checked.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_head;
      RoundedImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.ll_change_password;
      LinearLayout llChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (llChangePassword == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.ll_userName;
      LinearLayout llUserName = ViewBindings.findChildViewById(rootView, id);
      if (llUserName == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_unregister;
      TextView tvUnregister = ViewBindings.findChildViewById(rootView, id);
      if (tvUnregister == null) {
        break missingId;
      }

      // The id tv_user_name is also used by other layouts, but the lookup searches only under this
      // rootView, so only views in this tree match.
      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Runs only after all ten lookups passed. The cast expects the inflated root to be a
      // FrameLayout and throws ClassCastException otherwise.
      return new ActivityMineDataV2Binding((FrameLayout) rootView, ivBack, ivHead, llChangePassword,
          llTitle, llUserName, tvPhone, tvTitle, tvUnregister, tvUserName, tvVersion);
    }
    // Builds the error from the resource name in "package:id/entry" form, so the message names the
    // exact layout id that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
