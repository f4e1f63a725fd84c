/*
 * Inflates or binds the register screen layout and keeps its four edit fields, the back row and
 * three text views as final fields. inflate always ends in bind, which looks up the eight ids one
 * by one and either builds the binding or throws naming the first id that failed.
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

/**
 * Holds the views of R.layout.fragment_register. bind throws before construction if any of them is
 * missing, so no public field is null.
 */
public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final LinearLayout llBack;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvGoLogin;

  @NonNull
  public final TextView tvRegister;

  /**
   * Reached only from bind, once all eight views are found, with arguments in the order the fields
   * are declared.
   */
  private FragmentRegisterBinding(@NonNull FrameLayout rootView, @NonNull EditText etAccount,
      @NonNull EditText etCode, @NonNull EditText etConfirmPassword, @NonNull EditText etPassword,
      @NonNull LinearLayout llBack, @NonNull TextView tvCode, @NonNull TextView tvGoLogin,
      @NonNull TextView tvRegister) {
    this.rootView = rootView;
    this.etAccount = etAccount;
    this.etCode = etCode;
    this.etConfirmPassword = etConfirmPassword;
    this.etPassword = etPassword;
    this.llBack = llBack;
    this.tvCode = tvCode;
    this.tvGoLogin = tvGoLogin;
    this.tvRegister = tvRegister;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView is called on it.
   */
  @NonNull
  public static FragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here still lets the parent shape the root's layout params; the explicit
    // addView below is the single attach.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a failed lookup reports it.
    int id;
    // Lookups go in alphabetical order of id name, and the first null ends the block. Example:
    // with both et_code and tv_register absent, et_account is found, et_code is null, the break
    // skips the rest and the message names et_code, never tv_register.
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

      id = R.id.et_confirm_password;
      EditText etConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmPassword == null) {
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

      id = R.id.tv_go_login;
      TextView tvGoLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvGoLogin == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout; a layout whose root is another view type fails here
      // with ClassCastException, not with the missing-view message.
      return new FragmentRegisterBinding((FrameLayout) rootView, etAccount, etCode,
          etConfirmPassword, etPassword, llBack, tvCode, tvGoLogin, tvRegister);
    }
    // getResourceName returns the full name in the form package:type/entry, so the message ends in
    // :id/ followed by the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
