/*
 * Binds the fl_point_cloud_video layout under a FrameLayout root to a CommonTalmeRexView, an image
 * and a text view. inflate builds the tree and passes it to bind, which looks up the three
 * children in order and returns the binding only when all exist. A missing child ends the search
 * at once, and its resource name goes into a NullPointerException.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.libext.widget.CommonTalmeRexView;
import com.talmerex.robrtc.R;

/**
 * Binding for fl_point_cloud_video. commonTalmeRexView is a CommonTalmeRexView, so the layout must
 * declare that class under common_arc_video_view.
 */
public final class FlPointCloudVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CommonTalmeRexView commonTalmeRexView;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final TextView tvMsg;

  private FlPointCloudVideoBinding(@NonNull FrameLayout rootView,
      @NonNull CommonTalmeRexView commonTalmeRexView, @NonNull ImageView ivMore,
      @NonNull TextView tvMsg) {
    this.rootView = rootView;
    this.commonTalmeRexView = commonTalmeRexView;
    this.ivMore = ivMore;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlPointCloudVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlPointCloudVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root reaches bind; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fl_point_cloud_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlPointCloudVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Searched first, so a layout missing several of these views reports common_arc_video_view
      // before iv_more or tv_msg.
      id = R.id.common_arc_video_view;
      CommonTalmeRexView commonTalmeRexView = ViewBindings.findChildViewById(rootView, id);
      if (commonTalmeRexView == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's top element is a FrameLayout.
      return new FlPointCloudVideoBinding((FrameLayout) rootView, commonTalmeRexView, ivMore, tvMsg);
    }
    // Reached only by a break; getResourceName turns the id of the failed lookup into a name of
    // the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
