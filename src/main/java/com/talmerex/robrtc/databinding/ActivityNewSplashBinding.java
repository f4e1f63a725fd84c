/*
 * Wraps the activity_new_splash layout, whose LinearLayout root is the only view it exposes.
 * Inflate creates the tree, and bind just wraps the root.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talmerex.robrtc.R;

public final class ActivityNewSplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ActivityNewSplashBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_new_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewSplashBinding bind(@NonNull View rootView) {
    // With no children to look up, nothing else would reject a null root, so this check raises the
    // failure here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The only requirement on the root is its type; a non-LinearLayout root throws
    // ClassCastException.
    return new ActivityNewSplashBinding((LinearLayout) rootView);
  }
}
