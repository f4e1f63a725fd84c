/*
 * Holds typed references to the views of the activity_setting layout: a LinearLayout root with a
 * CheckBox, a back icon, a FrameLayout title bar and five text views. The inflate overloads create
 * the view tree and call bind. Bind resolves all eight children by id and throws on the first one
 * missing. The returned binding exposes each view as a public final field, so code using the
 * settings screen reads and wires up listeners through those fields.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A CheckBox, so the layout element with id cb_self_user must be a CheckBox or a subclass for
   * the lookup to match.
   */
  @NonNull
  public final CheckBox cbSelfUser;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final TextView tvChangeKey;

  @NonNull
  public final TextView tvLan;

  @NonNull
  public final TextView tvM20;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTts;

  /**
   * Private; bind passes the root and the eight children only after each has been found.
   */
  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbSelfUser,
      @NonNull ImageView ivBack, @NonNull FrameLayout llTitle, @NonNull TextView tvChangeKey,
      @NonNull TextView tvLan, @NonNull TextView tvM20, @NonNull TextView tvTitle,
      @NonNull TextView tvTts) {
    this.rootView = rootView;
    this.cbSelfUser = cbSelfUser;
    this.ivBack = ivBack;
    this.llTitle = llTitle;
    this.tvChangeKey = tvChangeKey;
    this.tvLan = tvLan;
    this.tvM20 = tvM20;
    this.tvTitle = tvTitle;
    this.tvTts = tvTts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and false, giving a root without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. When attachToParent is true, the addView below attaches
    // the root and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every lookup, so after a break it holds the first missing id in the
    // order cb_self_user, iv_back, ll_title, tv_change_key, tv_lan, tv_m20, tv_title, tv_tts.
    missingId: {
      id = R.id.cb_self_user;
      CheckBox cbSelfUser = ViewBindings.findChildViewById(rootView, id);
      if (cbSelfUser == null) {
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

      id = R.id.tv_change_key;
      TextView tvChangeKey = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeKey == null) {
        break missingId;
      }

      id = R.id.tv_lan;
      TextView tvLan = ViewBindings.findChildViewById(rootView, id);
      if (tvLan == null) {
        break missingId;
      }

      id = R.id.tv_m20;
      TextView tvM20 = ViewBindings.findChildViewById(rootView, id);
      if (tvM20 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_tts;
      TextView tvTts = ViewBindings.findChildViewById(rootView, id);
      if (tvTts == null) {
        break missingId;
      }

      // Runs only when all eight lookups succeeded; the cast needs a LinearLayout root and throws
      // ClassCastException otherwise.
      return new ActivitySettingBinding((LinearLayout) rootView, cbSelfUser, ivBack, llTitle,
          tvChangeKey, tvLan, tvM20, tvTitle, tvTts);
    }
    // Turns the failing id into its resource name; a missing tv_tts, for example, gives a message
    // ending in id/tv_tts.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
