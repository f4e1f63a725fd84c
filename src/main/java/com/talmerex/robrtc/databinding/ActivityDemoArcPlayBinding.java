/*
 * Inflates the activity_demo_arc_play layout and keeps typed references to its FrameLayout root
 * and twelve views below it. These are two CommonTalmeRexView instances, two MyRockerView
 * instances and eight TextViews. Both inflate overloads hand the new view to bind. bind looks up
 * each ID in order and constructs the binding only when all twelve are present, so each public
 * field is non-null. Otherwise bind throws NullPointerException carrying the first missing ID's
 * resource name.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.libext.widget.CommonTalmeRexView;
import com.talmerex.robrtc.R;
import com.talmerex.robrtc.widget.MyRockerView;

public final class ActivityDemoArcPlayBinding implements ViewBinding {
  /**
   * Typed FrameLayout, because bind casts the layout's top view to that class; getRoot returns the
   * same type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CommonTalmeRexView commonTalmeRexView1;

  @NonNull
  public final CommonTalmeRexView commonTalmeRexView2;

  @NonNull
  public final MyRockerView rockLeft;

  @NonNull
  public final MyRockerView rockRight;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvChange;

  @NonNull
  public final TextView tvController;

  @NonNull
  public final TextView tvName1;

  @NonNull
  public final TextView tvName2;

  @NonNull
  public final TextView tvRun;

  @NonNull
  public final TextView tvSocket;

  @NonNull
  public final TextView tvStand;

  /**
   * Private, so every instance is created by bind, with all twelve views already found.
   */
  private ActivityDemoArcPlayBinding(@NonNull FrameLayout rootView,
      @NonNull CommonTalmeRexView commonTalmeRexView1,
      @NonNull CommonTalmeRexView commonTalmeRexView2, @NonNull MyRockerView rockLeft,
      @NonNull MyRockerView rockRight, @NonNull TextView tvAdd, @NonNull TextView tvChange,
      @NonNull TextView tvController, @NonNull TextView tvName1, @NonNull TextView tvName2,
      @NonNull TextView tvRun, @NonNull TextView tvSocket, @NonNull TextView tvStand) {
    this.rootView = rootView;
    this.commonTalmeRexView1 = commonTalmeRexView1;
    this.commonTalmeRexView2 = commonTalmeRexView2;
    this.rockLeft = rockLeft;
    this.rockRight = rockRight;
    this.tvAdd = tvAdd;
    this.tvChange = tvChange;
    this.tvController = tvController;
    this.tvName1 = tvName1;
    this.tvName2 = tvName2;
    this.tvRun = tvRun;
    this.tvSocket = tvSocket;
    this.tvStand = tvStand;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDemoArcPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container resolves the root's layout_ attributes and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDemoArcPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent true would make inflate return the parent, and bind would then
    // cast and search the wrong view. Passing false and attaching afterwards avoids that.
    View root = inflater.inflate(R.layout.activity_demo_arc_play, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDemoArcPlayBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out and its ID is reported.
    int id;
    missingId: {
      id = R.id.common_arc_video_view1;
      // The view with this ID must be a CommonTalmeRexView or a subclass. Any other type throws
      // ClassCastException on assignment instead of being reported as missing.
      CommonTalmeRexView commonTalmeRexView1 = ViewBindings.findChildViewById(rootView, id);
      if (commonTalmeRexView1 == null) {
        break missingId;
      }

      // Both video views must exist, and each is subject to the same type rule as the first, so a
      // layout that omits either one makes bind throw.
      id = R.id.common_arc_video_view2;
      CommonTalmeRexView commonTalmeRexView2 = ViewBindings.findChildViewById(rootView, id);
      if (commonTalmeRexView2 == null) {
        break missingId;
      }

      // Both rocker lookups require MyRockerView or a subclass at these IDs; a plain View there
      // throws ClassCastException instead of being reported as missing.
      id = R.id.rock_left;
      MyRockerView rockLeft = ViewBindings.findChildViewById(rootView, id);
      if (rockLeft == null) {
        break missingId;
      }

      id = R.id.rock_right;
      MyRockerView rockRight = ViewBindings.findChildViewById(rootView, id);
      if (rockRight == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = R.id.tv_change;
      TextView tvChange = ViewBindings.findChildViewById(rootView, id);
      if (tvChange == null) {
        break missingId;
      }

      id = R.id.tv_controller;
      TextView tvController = ViewBindings.findChildViewById(rootView, id);
      if (tvController == null) {
        break missingId;
      }

      id = R.id.tv_name1;
      TextView tvName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvName1 == null) {
        break missingId;
      }

      id = R.id.tv_name2;
      TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvName2 == null) {
        break missingId;
      }

      id = R.id.tv_run;
      TextView tvRun = ViewBindings.findChildViewById(rootView, id);
      if (tvRun == null) {
        break missingId;
      }

      id = R.id.tv_socket;
      TextView tvSocket = ViewBindings.findChildViewById(rootView, id);
      if (tvSocket == null) {
        break missingId;
      }

      id = R.id.tv_stand;
      TextView tvStand = ViewBindings.findChildViewById(rootView, id);
      if (tvStand == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a FrameLayout, even when every
      // child was found.
      return new ActivityDemoArcPlayBinding((FrameLayout) rootView, commonTalmeRexView1,
          commonTalmeRexView2, rockLeft, rockRight, tvAdd, tvChange, tvController, tvName1, tvName2,
          tvRun, tvSocket, tvStand);
    }
    // Example: if only tv_stand is absent, the eleven earlier checks pass, id stays R.id.tv_stand,
    // and the message ends with its package:id/tv_stand name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
