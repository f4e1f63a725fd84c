/*
 * Wraps the activity_robrt_map layout: a FrameLayout root and the single map ImageView inside it.
 * Inflate builds the tree and passes it to bind, which looks up the image by id and fails with the
 * id's resource name when it is absent.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityRobrtMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivMap;

  private ActivityRobrtMapBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivMap) {
    this.rootView = rootView;
    this.ivMap = ivMap;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRobrtMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRobrtMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation stays detached, and a non-null parent only lends layout params; with
    // attachToParent true, addView attaches the root and needs that parent.
    View root = inflater.inflate(R.layout.activity_robrt_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRobrtMapBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With one lookup, id can only be iv_map when a break occurs, so the error always names that
    // view.
    missingId: {
      id = R.id.iv_map;
      ImageView ivMap = ViewBindings.findChildViewById(rootView, id);
      if (ivMap == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ActivityRobrtMapBinding((FrameLayout) rootView, ivMap);
    }
    // Resolves iv_map's id to its "package:id/iv_map" name for a readable exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
