/*
 * Finds the renderer, the SDK player and the model view in the inflated layout and keeps them in
 * final fields. Both inflate overloads end in bind, which checks the three ids in turn and either
 * builds the binding or throws naming the first id it could not find.
 */
package com.talmerex.ext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixleto.iot.appsdk.libplayer.IoTPlayerView;
import com.talmerex.libvideoplayer.ArcGLPlayerView;
import com.talmerex.model.ModelView;
import com.talmerex.robrtc.R;

/**
 * Holds the views of R.layout.common_talme_rex_view, which CommonTalmeRexView inflates into itself:
 * the SDK player, the renderer it feeds and the point cloud model view.
 */
public final class CommonTalmeRexViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ArcGLPlayerView arcPlayerView;

  @NonNull
  public final IoTPlayerView iotPlayerView;

  @NonNull
  public final ModelView modelView;

  /**
   * Private, so instances come only from bind, after every view was found.
   */
  private CommonTalmeRexViewBinding(@NonNull FrameLayout rootView, @NonNull ArcGLPlayerView
      arcPlayerView, @NonNull IoTPlayerView iotPlayerView, @NonNull ModelView modelView) {
    this.rootView = rootView;
    this.arcPlayerView = arcPlayerView;
    this.iotPlayerView = iotPlayerView;
    this.modelView = modelView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonTalmeRexViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, because it is added to directly.
   */
  @NonNull
  public static CommonTalmeRexViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, so the view is added
    // once.
    View root = inflater.inflate(R.layout.common_talme_rex_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonTalmeRexViewBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a failed lookup reports it.
    int id;
    // Each break skips the return and lands on the throw with id still holding the view that was
    // not found; the label and the later local String share a name but live in separate
    // namespaces.
    missingId: {
      id = R.id.arc_player_view;
      ArcGLPlayerView arcPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (arcPlayerView == null) {
        break missingId;
      }

      id = R.id.iot_player_view;
      IoTPlayerView iotPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (iotPlayerView == null) {
        break missingId;
      }

      id = R.id.model_view;
      ModelView modelView = ViewBindings.findChildViewById(rootView, id);
      if (modelView == null) {
        break missingId;
      }

      // rootView must be a FrameLayout, or this cast throws ClassCastException.
      return new CommonTalmeRexViewBinding((FrameLayout) rootView, arcPlayerView, iotPlayerView,
          modelView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
