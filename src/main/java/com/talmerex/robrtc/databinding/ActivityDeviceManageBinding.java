/*
 * Wraps the activity_device_manage layout so callers reach its five required child views through
 * typed final fields instead of repeated id lookups. Both inflate overloads build the view tree
 * and pass its root to bind. bind finds each child and checks that none is missing, and only then
 * calls the private constructor, so every instance holds non-null views from a single tree.
 * getRoot returns that same root, which the caller then shows or attaches.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityDeviceManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llDeviceOta;

  @NonNull
  public final LinearLayout llDeviceStream;

  @NonNull
  public final LinearLayout llDeviceWifi;

  @NonNull
  public final FrameLayout llTitle;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field is ever null.
   */
  private ActivityDeviceManageBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull LinearLayout llDeviceOta, @NonNull LinearLayout llDeviceStream,
      @NonNull LinearLayout llDeviceWifi, @NonNull FrameLayout llTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.llDeviceOta = llDeviceOta;
    this.llDeviceStream = llDeviceStream;
    this.llDeviceWifi = llDeviceWifi;
    this.llTitle = llTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceManageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML layout params of the root are not resolved against any container,
    // and the caller must attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view below keeps root as the layout's own root
    // view. Attaching during inflate would return the parent instead, and bind would then search
    // under the wrong view. If attachToParent is true but parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_device_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceManageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_device_ota;
      LinearLayout llDeviceOta = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceOta == null) {
        break missingId;
      }

      id = R.id.ll_device_stream;
      LinearLayout llDeviceStream = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceStream == null) {
        break missingId;
      }

      id = R.id.ll_device_wifi;
      LinearLayout llDeviceWifi = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceWifi == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, and it runs only
      // once all five children are found.
      return new ActivityDeviceManageBinding((LinearLayout) rootView, ivBack, llDeviceOta,
          llDeviceStream, llDeviceWifi, llTitle);
    }
    // id still holds the id that failed. For example, if iv_back is found but ll_device_ota is
    // not, the message names ll_device_ota and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
