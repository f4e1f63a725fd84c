/*
 * Connects the activity_user_profile layout to typed fields for its images, nested LinearLayouts,
 * title frame and text views. A caller obtains an instance from inflate, which builds the tree
 * from the layout and calls bind, or from bind on a tree that was inflated elsewhere. bind
 * resolves eleven children by id one after another and builds the binding only when all of them
 * exist; otherwise it reports the first id it could not find. The head image is held as a
 * RoundedImageView, so the layout must use that class under iv_head.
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

public final class ActivityUserProfileBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind casts the root to LinearLayout, so another top element in the
   * layout fails with ClassCastException only after every child lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoundedImageView ivHead;

  @NonNull
  public final LinearLayout llChangeHead;

  @NonNull
  public final LinearLayout llChangePassword;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final LinearLayout llUnregister;

  @NonNull
  public final LinearLayout llUserName;

  @NonNull
  public final LinearLayout llUserPhone;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvUserPhone;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private so that instances come only from bind, after each argument has been checked for null.
   */
  private ActivityUserProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull RoundedImageView ivHead, @NonNull LinearLayout llChangeHead,
      @NonNull LinearLayout llChangePassword, @NonNull FrameLayout llTitle,
      @NonNull LinearLayout llUnregister, @NonNull LinearLayout llUserName,
      @NonNull LinearLayout llUserPhone, @NonNull TextView tvUserName,
      @NonNull TextView tvUserPhone, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivHead = ivHead;
    this.llChangeHead = llChangeHead;
    this.llChangePassword = llChangePassword;
    this.llTitle = llTitle;
    this.llUnregister = llUnregister;
    this.llUserName = llUserName;
    this.llUserPhone = llUserPhone;
    this.tvUserName = tvUserName;
    this.tvUserPhone = tvUserPhone;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root gets no container's layout parameters and is returned
   * unattached.
   */
  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, which is what bind
    // expects; parent only contributes layout parameters at this step.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    // If attachToParent is true, parent must be non-null, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The lookup order fixes which id is reported: with both iv_back and tv_version absent, the
      // search stops here and names iv_back.
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_head;
      // findChildViewById returns whatever view carries iv_head, so if that view is not a
      // RoundedImageView this assignment throws ClassCastException rather than reporting a missing
      // view.
      RoundedImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.ll_change_head;
      LinearLayout llChangeHead = ViewBindings.findChildViewById(rootView, id);
      if (llChangeHead == null) {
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

      id = R.id.ll_unregister;
      LinearLayout llUnregister = ViewBindings.findChildViewById(rootView, id);
      if (llUnregister == null) {
        break missingId;
      }

      id = R.id.ll_user_name;
      LinearLayout llUserName = ViewBindings.findChildViewById(rootView, id);
      if (llUserName == null) {
        break missingId;
      }

      id = R.id.ll_user_phone;
      LinearLayout llUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (llUserPhone == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.tv_user_phone;
      TextView tvUserPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvUserPhone == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned a view.
      return new ActivityUserProfileBinding((LinearLayout) rootView, ivBack, ivHead, llChangeHead,
          llChangePassword, llTitle, llUnregister, llUserName, llUserPhone, tvUserName, tvUserPhone,
          tvVersion);
    }
    // id still holds the lookup that failed, so if everything before ll_user_phone is found but
    // ll_user_phone is not, the message ends with a name of the form package:id/ll_user_phone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
