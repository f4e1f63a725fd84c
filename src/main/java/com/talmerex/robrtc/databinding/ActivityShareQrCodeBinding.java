/*
 * Finds five views by id under the LinearLayout root of an inflated layout (two ImageViews, a
 * FrameLayout and two TextViews) and keeps them in final fields. inflate builds the tree and
 * passes its root to bind. bind checks the ids one after another and constructs the object only if
 * none is missing; otherwise it throws, naming the missing one.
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

public final class ActivityShareQrCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivQRCode;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final TextView tvCountDown;

  @NonNull
  public final TextView tvTip;

  private ActivityShareQrCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivQRCode, @NonNull FrameLayout llTitle, @NonNull TextView tvCountDown,
      @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivQRCode = ivQRCode;
    this.llTitle = llTitle;
    this.tvCountDown = tvCountDown;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShareQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Builds the tree without letting the inflater attach it, then adds it to parent itself when
   * asked. With attachToParent true and parent null, the addView call throws.
   */
  @NonNull
  public static ActivityShareQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_share_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareQrCodeBinding bind(@NonNull View rootView) {
    int id;
    // Each id here must match the layout exactly, including ivQRCode, tvCountDown and tvTip, or
    // its lookup returns null and ends the block.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivQRCode;
      ImageView ivQRCode = ViewBindings.findChildViewById(rootView, id);
      if (ivQRCode == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.tvCountDown;
      TextView tvCountDown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDown == null) {
        break missingId;
      }

      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // At this point all five references are non-null, which the @NonNull fields rely on.
      return new ActivityShareQrCodeBinding((LinearLayout) rootView, ivBack, ivQRCode, llTitle,
          tvCountDown, tvTip);
    }
    // Since id was set just before the failing lookup, this names the first absent view in lookup
    // order. For example, it ends in id/tvCountDown if only that one is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
