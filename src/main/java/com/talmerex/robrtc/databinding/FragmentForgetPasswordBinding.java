/*
 * Binds the fragment_forget_password layout to final fields: a FrameLayout root with three edit
 * texts, a linear layout and two text views. inflate creates the tree and delegates to bind. bind
 * checks the six ids in order and constructs the object only when all are present; otherwise it
 * throws a NullPointerException naming the first missing id.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class FragmentForgetPasswordBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the given view to FrameLayout, so a differently typed
   * layout root throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPassword;

  /**
   * Exposed as a LinearLayout; a differently typed view under ll_back makes the assignment in bind
   * throw ClassCastException.
   */
  @NonNull
  public final LinearLayout llBack;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvReset;

  /**
   * Private and called only from bind after all six lookups succeeded, so each stored view is
   * non-null.
   */
  private FragmentForgetPasswordBinding(@NonNull FrameLayout rootView, @NonNull EditText etAccount,
      @NonNull EditText etCode, @NonNull EditText etPassword, @NonNull LinearLayout llBack,
      @NonNull TextView tvCode, @NonNull TextView tvReset) {
    this.rootView = rootView;
    this.etAccount = etAccount;
    this.etCode = etCode;
    this.etPassword = etPassword;
    this.llBack = llBack;
    this.tvCode = tvCode;
    this.tvReset = tvReset;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for its layout params without attaching; attaching happens only
   * through addView when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static FragmentForgetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_forget_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgetPasswordBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup reports its name.
    int id;
    // Lookup order is et_account, et_code, et_password, ll_back, tv_code, tv_reset. If only
    // tv_reset is absent, five lookups succeed, id is left at R.id.tv_reset, and the message ends
    // in id/tv_reset.
    missingId: {
      id = R.id.et_account;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.ll_back;
      LinearLayout llBack = ViewBindings.findChildViewById(rootView, id);
      if (llBack == null) {
        break missingId;
      }

      id = R.id.tv_code;
      TextView tvCode = ViewBindings.findChildViewById(rootView, id);
      if (tvCode == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      return new FragmentForgetPasswordBinding((FrameLayout) rootView, etAccount, etCode,
          etPassword, llBack, tvCode, tvReset);
    }
    // Converts the failing id to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
