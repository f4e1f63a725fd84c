/*
 * Inflates the activity_change_password_v2 layout and holds typed references to its LinearLayout
 * root and nine views inside it: three EditText fields, three ImageViews, a FrameLayout and two
 * TextViews. Both inflate overloads pass the new view to bind. bind resolves each ID in turn and
 * either returns a fully populated instance or throws NullPointerException naming the first absent
 * ID. Every public field is final and set once, so holders of a binding can read them without null
 * checks.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityChangePasswordV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView comfirmEye;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etNewPassword;

  @NonNull
  public final EditText etOldPassword;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final ImageView pwdEye;

  @NonNull
  public final TextView tvReset;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded and each argument
   * is non-null.
   */
  private ActivityChangePasswordV2Binding(@NonNull LinearLayout rootView,
      @NonNull ImageView comfirmEye, @NonNull EditText etConfirmPassword,
      @NonNull EditText etNewPassword, @NonNull EditText etOldPassword, @NonNull ImageView ivBack,
      @NonNull FrameLayout llTitle, @NonNull ImageView pwdEye, @NonNull TextView tvReset,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.comfirmEye = comfirmEye;
    this.etConfirmPassword = etConfirmPassword;
    this.etNewPassword = etNewPassword;
    this.etOldPassword = etOldPassword;
    this.ivBack = ivBack;
    this.llTitle = llTitle;
    this.pwdEye = pwdEye;
    this.tvReset = tvReset;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout_ attributes on the layout's root view are not resolved
    // against any container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent true would make inflate return the parent, and bind would then
    // search the wrong tree. Passing false and attaching below keeps root equal to the layout's
    // top view.
    View root = inflater.inflate(R.layout.activity_change_password_v2, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordV2Binding bind(@NonNull View rootView) {
    // The first view that is not found breaks out and its ID is reported.
    int id;
    missingId: {
      // The lookups run in this order, so when several views are absent only the earliest one,
      // starting with comfirm_eye, appears in the error. Reordering these blocks changes which ID
      // gets reported.
      id = R.id.comfirm_eye;
      ImageView comfirmEye = ViewBindings.findChildViewById(rootView, id);
      if (comfirmEye == null) {
        break missingId;
      }

      id = R.id.etConfirmPassword;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
        break missingId;
      }

      id = R.id.etNewPassword;
      EditText etNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (etNewPassword == null) {
        break missingId;
      }

      id = R.id.etOldPassword;
      EditText etOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (etOldPassword == null) {
        break missingId;
      }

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

      id = R.id.pwd_eye;
      ImageView pwdEye = ViewBindings.findChildViewById(rootView, id);
      if (pwdEye == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A top view that is not a LinearLayout throws ClassCastException here, even though all nine
      // children were found.
      return new ActivityChangePasswordV2Binding((LinearLayout) rootView, comfirmEye,
          etConfirmPassword, etNewPassword, etOldPassword, ivBack, llTitle, pwdEye, tvReset,
          tvTitle);
    }
    // Example: if only pwd_eye is missing, control breaks with id equal to R.id.pwd_eye, and the
    // message reads "Missing required view with ID: " followed by its package:id/pwd_eye name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
