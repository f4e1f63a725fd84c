/*
 * Inflates the activity_change_key_secret layout and keeps typed references to its LinearLayout
 * root and seven child views. Both inflate overloads end in bind. bind looks up every required ID
 * under the root in a fixed order and builds the instance only when all of them are found.
 * Otherwise it throws, naming the first ID that is missing.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityChangeKeySecretBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot; it is typed LinearLayout because bind casts
   * the root view to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etKey;

  @NonNull
  public final EditText etSecret;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvReset;

  /**
   * Private, so every instance comes from bind, which reaches this call only after all seven
   * lookups returned non-null views.
   */
  private ActivityChangeKeySecretBinding(@NonNull LinearLayout rootView, @NonNull EditText etKey,
      @NonNull EditText etSecret, @NonNull ImageView ivBack, @NonNull ImageView ivScan,
      @NonNull TextView tvAdd, @NonNull TextView tvName, @NonNull TextView tvReset) {
    this.rootView = rootView;
    this.etKey = etKey;
    this.etSecret = etSecret;
    this.ivBack = ivBack;
    this.ivScan = ivScan;
    this.tvAdd = tvAdd;
    this.tvName = tvName;
    this.tvReset = tvReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeKeySecretBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeKeySecretBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false because inflating with true returns the parent rather
    // than the new view. Adding the view by hand afterwards keeps root pointing at the layout's
    // own top view, while a non-null parent still supplies its LayoutParams.
    View root = inflater.inflate(R.layout.activity_change_key_secret, parent, false);
    if (attachToParent) {
      // A true flag with a null parent fails here with NullPointerException, before any lookup
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeKeySecretBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out and its ID is reported.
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

      id = R.id.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_reset;
      TextView tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      return new ActivityChangeKeySecretBinding((LinearLayout) rootView, etKey, etSecret, ivBack,
          ivScan, tvAdd, tvName, tvReset);
    }
    // If et_secret is absent, id still holds R.id.et_secret from its last assignment, so the
    // message ends with that entry's package:id/et_secret name. An ID unknown to the resources
    // makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
