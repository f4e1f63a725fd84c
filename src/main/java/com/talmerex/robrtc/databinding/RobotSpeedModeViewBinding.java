/*
 * Holds the robot_speed_mode_view layout, a LinearLayout root with an IndicatorSeekBar and three
 * TextViews, and exposes them as final fields. The inflate overloads create the layout and pass
 * its root to bind, which looks up the four children by id in a fixed order and then calls the
 * private constructor. The first child that cannot be found ends the lookup and bind throws, so a
 * binding only exists when all four views were found.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.warkiz.widget.IndicatorSeekBar;

public final class RobotSpeedModeViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IndicatorSeekBar seekBar;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvProgressAdd;

  @NonNull
  public final TextView tvProgressReduce;

  private RobotSpeedModeViewBinding(@NonNull LinearLayout rootView,
      @NonNull IndicatorSeekBar seekBar, @NonNull TextView tvProgress,
      @NonNull TextView tvProgressAdd, @NonNull TextView tvProgressReduce) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.tvProgress = tvProgress;
    this.tvProgressAdd = tvProgressAdd;
    this.tvProgressReduce = tvProgressReduce;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RobotSpeedModeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RobotSpeedModeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below so the inflater returns the layout root, not parent,
    // while parent still provides layout params.
    View root = inflater.inflate(R.layout.robot_speed_mode_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RobotSpeedModeViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so after a break id names the first missing view. For
    // example, if seek_bar is found but tv_progress is absent, the search stops at the second step
    // and the message reports tv_progress.
    missingId: {
      id = R.id.seek_bar;
      IndicatorSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_progress_add;
      TextView tvProgressAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressAdd == null) {
        break missingId;
      }

      id = R.id.tv_progress_reduce;
      TextView tvProgressReduce = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressReduce == null) {
        break missingId;
      }

      return new RobotSpeedModeViewBinding((LinearLayout) rootView, seekBar, tvProgress,
          tvProgressAdd, tvProgressReduce);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
