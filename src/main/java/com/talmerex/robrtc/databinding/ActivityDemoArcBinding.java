/*
 * Inflates the activity_demo_arc layout and keeps typed references to its LinearLayout root, a
 * RecyclerView and two TextViews. Both inflate overloads pass the new view to bind. bind returns
 * an instance only when all three IDs are found under the root, and otherwise throws
 * NullPointerException naming the first one missing.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityDemoArcBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvLanDevice;

  @NonNull
  public final TextView tvWanDevice;

  private ActivityDemoArcBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvList,
      @NonNull TextView tvLanDevice, @NonNull TextView tvWanDevice) {
    this.rootView = rootView;
    this.rvList = rvList;
    this.tvLanDevice = tvLanDevice;
    this.tvWanDevice = tvWanDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDemoArcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDemoArcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that inflate returns the layout's top view instead of the parent; the attach
    // is then done by hand below.
    View root = inflater.inflate(R.layout.activity_demo_arc, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDemoArcBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out and its ID is reported.
    int id;
    missingId: {
      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_lan_device;
      TextView tvLanDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvLanDevice == null) {
        break missingId;
      }

      id = R.id.tv_wan_device;
      TextView tvWanDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvWanDevice == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a LinearLayout.
      return new ActivityDemoArcBinding((LinearLayout) rootView, rvList, tvLanDevice, tvWanDevice);
    }
    // Example: with rv_list missing, the very first check breaks out, so the message ends with its
    // package:id/rv_list name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
