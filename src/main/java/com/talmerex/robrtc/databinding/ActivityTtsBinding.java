/*
 * Gives typed access to the views of the activity_tts layout: its input fields, images, containers
 * and text views, without looking each one up by hand. A caller gets an instance from one of the
 * inflate methods, which build the view tree and pass it to bind, or calls bind on a tree that
 * already exists. bind looks up every required child by id in a fixed order. It then either hands
 * all of them to the private constructor or throws, naming the first one it could not find. Once
 * built, an instance only holds references and does no further lookup.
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

public final class ActivityTtsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts the bound root to LinearLayout, so the layout's top
   * element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etContent;

  @NonNull
  public final EditText etIp;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvPlay;

  @NonNull
  public final TextView tvPlay1;

  @NonNull
  public final TextView tvPlay2;

  @NonNull
  public final TextView tvPlay3;

  @NonNull
  public final TextView tvPlay4;

  @NonNull
  public final TextView tvReset;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null.
   */
  private ActivityTtsBinding(@NonNull LinearLayout rootView, @NonNull EditText etContent,
      @NonNull EditText etIp, @NonNull ImageView ivBack, @NonNull LinearLayout llContainer,
      @NonNull FrameLayout llTitle, @NonNull TextView tvAdd, @NonNull TextView tvPlay,
      @NonNull TextView tvPlay1, @NonNull TextView tvPlay2, @NonNull TextView tvPlay3,
      @NonNull TextView tvPlay4, @NonNull TextView tvReset, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etContent = etContent;
    this.etIp = etIp;
    this.ivBack = ivBack;
    this.llContainer = llContainer;
    this.llTitle = llTitle;
    this.tvAdd = tvAdd;
    this.tvPlay = tvPlay;
    this.tvPlay1 = tvPlay1;
    this.tvPlay2 = tvPlay2;
    this.tvPlay3 = tvPlay3;
    this.tvPlay4 = tvPlay4;
    this.tvReset = tvReset;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is inflated without a container's layout parameters and is left
   * unattached for the caller to place.
   */
  @NonNull
  public static ActivityTtsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTtsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: parent only lends its layout parameters during inflation,
    // and attaching is done by hand below so that bind receives the layout's own root rather than
    // the parent.
    View root = inflater.inflate(R.layout.activity_tts, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTtsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing only the first of them is
      // reported, starting with et_content.
      id = R.id.et_content;
      EditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = R.id.et_ip;
      EditText etIp = ViewBindings.findChildViewById(rootView, id);
      if (etIp == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = R.id.tv_play;
      TextView tvPlay = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay == null) {
        break missingId;
      }

      id = R.id.tv_play1;
      TextView tvPlay1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay1 == null) {
        break missingId;
      }

      id = R.id.tv_play2;
      TextView tvPlay2 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay2 == null) {
        break missingId;
      }

      id = R.id.tv_play3;
      TextView tvPlay3 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay3 == null) {
        break missingId;
      }

      id = R.id.tv_play4;
      TextView tvPlay4 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlay4 == null) {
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

      // All thirteen children were found; the cast throws ClassCastException if the root of the
      // bound tree is not a LinearLayout.
      return new ActivityTtsBinding((LinearLayout) rootView, etContent, etIp, ivBack, llContainer,
          llTitle, tvAdd, tvPlay, tvPlay1, tvPlay2, tvPlay3, tvPlay4, tvReset, tvTitle);
    }
    // Reached only by a break, with id still holding the failed lookup; for example, if et_content
    // is found but et_ip is not, getResourceName turns that id into a name of the form
    // package:id/et_ip for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
