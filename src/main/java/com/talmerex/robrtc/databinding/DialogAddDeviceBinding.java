/*
 * Binds the dialog_add_device layout to two edit fields, two images and a text view under a
 * FrameLayout root. A caller gets an instance from inflate, which inflates the layout and calls
 * bind, or from bind on an existing tree. bind finds the five children in a fixed order and either
 * builds the binding or throws a NullPointerException naming the first id it could not find.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class DialogAddDeviceBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to FrameLayout, so the layout's top element must be
   * one or a subclass.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText etKey;

  @NonNull
  public final EditText etSecret;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final TextView tvConfirm;

  private DialogAddDeviceBinding(@NonNull FrameLayout rootView, @NonNull EditText etKey,
      @NonNull EditText etSecret, @NonNull ImageView ivClose, @NonNull ImageView ivScan,
      @NonNull TextView tvConfirm) {
    this.rootView = rootView;
    this.etKey = etKey;
    this.etSecret = etSecret;
    this.ivClose = ivClose;
    this.ivScan = ivScan;
    this.tvConfirm = tvConfirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is inflated without a container's layout parameters and is not
   * attached anywhere.
   */
  @NonNull
  public static DialogAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout's root and not the parent; when
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.dialog_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddDeviceBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.et_key;
      EditText etKey = ViewBindings.findChildViewById(rootView, id);
      if (etKey == null) {
        break missingId;
      }

      id = R.id.et_secret;
      EditText etSecret = ViewBindings.findChildViewById(rootView, id);
      if (etSecret == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      return new DialogAddDeviceBinding((FrameLayout) rootView, etKey, etSecret, ivClose, ivScan,
          tvConfirm);
    }
    // id is the last one assigned before the break; for example, with et_key and et_secret found
    // but iv_close absent, the message names iv_close's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
