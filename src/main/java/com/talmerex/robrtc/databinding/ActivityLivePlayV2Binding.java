/*
 * Binds the activity_live_play_v2 layout, whose FrameLayout root must contain a single required
 * SplitScreenFrameLayout. inflate builds the tree and calls bind, which returns a binding only
 * when that child is found and throws naming its id otherwise.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.talmerex.robrtc.widget.SplitScreenFrameLayout;

public final class ActivityLivePlayV2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SplitScreenFrameLayout splitScreenLayout;

  /**
   * Private; bind calls it only after finding the child.
   */
  private ActivityLivePlayV2Binding(@NonNull FrameLayout rootView,
      @NonNull SplitScreenFrameLayout splitScreenLayout) {
    this.rootView = rootView;
    this.splitScreenLayout = splitScreenLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLivePlayV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLivePlayV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and the manual addView keeps root as the view that
    // bind receives. A true flag with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_live_play_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLivePlayV2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.split_screen_layout;
      SplitScreenFrameLayout splitScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (splitScreenLayout == null) {
        break missingId;
      }

      // The root must be a FrameLayout here, or the cast throws ClassCastException.
      return new ActivityLivePlayV2Binding((FrameLayout) rootView, splitScreenLayout);
    }
    // With one lookup, id here is always split_screen_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
