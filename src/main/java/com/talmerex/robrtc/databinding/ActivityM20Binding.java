/*
 * Holds typed references to the views of the activity_m20 layout: a FrameLayout root with back and
 * stop images, an ArcPlayerView, two MyRockerView controls and two text views. Both inflate
 * overloads build the view tree from that layout and hand it to bind. Bind looks up each child by
 * id and creates the binding only when all seven are found. Callers keep the returned object,
 * reach the views through its public final fields, and use getRoot as the view to show.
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

import com.talmerex.media.player.ArcPlayerView;
import com.talmerex.robrtc.R;
import com.talmerex.robrtc.widget.MyRockerView;

public final class ActivityM20Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivStop;

  @NonNull
  public final ArcPlayerView playerView;

  @NonNull
  public final MyRockerView rockLeft;

  @NonNull
  public final MyRockerView rockRight;

  @NonNull
  public final TextView tvLieDown;

  @NonNull
  public final TextView tvStand;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityM20Binding(@NonNull FrameLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivStop, @NonNull ArcPlayerView playerView,
      @NonNull MyRockerView rockLeft, @NonNull MyRockerView rockRight,
      @NonNull TextView tvLieDown, @NonNull TextView tvStand) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivStop = ivStop;
    this.playerView = playerView;
    this.rockLeft = rockLeft;
    this.rockRight = rockRight;
    this.tvLieDown = tvLieDown;
    this.tvStand = tvStand;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityM20Binding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityM20Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches on its own; a given parent only supplies layout params, and
    // attaching is done by the addView below. Passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_m20, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityM20Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup. A break therefore leaves id naming the first
    // missing view, checked in this order: iv_back, iv_stop, player_view, rock_left, rock_right,
    // tv_lieDown, tv_stand.
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_stop;
      ImageView ivStop = ViewBindings.findChildViewById(rootView, id);
      if (ivStop == null) {
        break missingId;
      }

      id = R.id.player_view;
      ArcPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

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

      id = R.id.tv_lieDown;
      TextView tvLieDown = ViewBindings.findChildViewById(rootView, id);
      if (tvLieDown == null) {
        break missingId;
      }

      id = R.id.tv_stand;
      TextView tvStand = ViewBindings.findChildViewById(rootView, id);
      if (tvStand == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityM20Binding((FrameLayout) rootView, ivBack, ivStop, playerView, rockLeft,
          rockRight, tvLieDown, tvStand);
    }
    // Turns the numeric id into its "package:id/name" form. For example, a layout without the stop
    // icon produces a message ending in id/iv_stop.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
