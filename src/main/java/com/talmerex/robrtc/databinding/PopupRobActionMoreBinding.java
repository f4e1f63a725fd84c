/*
 * Binds the action-more popup layout: a LinearLayout root with five LinearLayout rows looked up by
 * id. inflate creates the tree, attaches it to a parent only on request, and passes the root to
 * bind. bind checks the five ids in order and returns a binding holding all of them, or throws
 * naming the first one absent. Callers reach each row through a public final field.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

/**
 * Each row is typed as LinearLayout, so whatever the layout places at these ids must be a
 * LinearLayout or subclass.
 */
public final class PopupRobActionMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llChangePic;

  @NonNull
  public final LinearLayout llDeviceConfig;

  @NonNull
  public final LinearLayout llDeviceRemove;

  @NonNull
  public final LinearLayout llRename;

  @NonNull
  public final LinearLayout llVideoConfig;

  private PopupRobActionMoreBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llChangePic, @NonNull LinearLayout llDeviceConfig,
      @NonNull LinearLayout llDeviceRemove, @NonNull LinearLayout llRename,
      @NonNull LinearLayout llVideoConfig) {
    this.rootView = rootView;
    this.llChangePic = llChangePic;
    this.llDeviceConfig = llDeviceConfig;
    this.llDeviceRemove = llDeviceRemove;
    this.llRename = llRename;
    this.llVideoConfig = llVideoConfig;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRobActionMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRobActionMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the popup's own root; addView on parent below
    // then needs parent to be non-null.
    View root = inflater.inflate(R.layout.popup_rob_action_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRobActionMoreBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Lookup order is change_pic, device_config, device_remove, rename, video_config; id is
    // reassigned before each search, so if ll_rename alone is missing the throw names ll_rename.
    missingId: {
      id = R.id.ll_change_pic;
      LinearLayout llChangePic = ViewBindings.findChildViewById(rootView, id);
      if (llChangePic == null) {
        break missingId;
      }

      id = R.id.ll_device_config;
      LinearLayout llDeviceConfig = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceConfig == null) {
        break missingId;
      }

      id = R.id.ll_device_remove;
      LinearLayout llDeviceRemove = ViewBindings.findChildViewById(rootView, id);
      if (llDeviceRemove == null) {
        break missingId;
      }

      id = R.id.ll_rename;
      LinearLayout llRename = ViewBindings.findChildViewById(rootView, id);
      if (llRename == null) {
        break missingId;
      }

      id = R.id.ll_video_config;
      LinearLayout llVideoConfig = ViewBindings.findChildViewById(rootView, id);
      if (llVideoConfig == null) {
        break missingId;
      }

      return new PopupRobActionMoreBinding((LinearLayout) rootView, llChangePic, llDeviceConfig,
          llDeviceRemove, llRename, llVideoConfig);
    }
    // getResourceName turns the int id into its full resource name for the message; an id unknown
    // to these resources would raise Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
