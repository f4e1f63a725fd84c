/*
 * Binds the fragment_config_motion layout, rooted at a ScrollView, to a check box and a Material
 * TextInputEditText. inflate creates the tree and calls bind, which finds both children by id.
 * bind returns the binding when both exist and otherwise throws a NullPointerException that names
 * the missing id.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentConfigMotionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbVideoEnable;

  @NonNull
  public final TextInputEditText etTargetIp;

  private FragmentConfigMotionBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbVideoEnable, @NonNull TextInputEditText etTargetIp) {
    this.rootView = rootView;
    this.cbVideoEnable = cbVideoEnable;
    this.etTargetIp = etTargetIp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfigMotionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigMotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the ScrollView root; if attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_config_motion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigMotionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.cb_video_enable;
      CheckBox cbVideoEnable = ViewBindings.findChildViewById(rootView, id);
      if (cbVideoEnable == null) {
        break missingId;
      }

      id = R.id.et_target_ip;
      // The result is assigned as TextInputEditText, so et_target_ip must be declared with that
      // class or a subclass in the layout.
      TextInputEditText etTargetIp = ViewBindings.findChildViewById(rootView, id);
      if (etTargetIp == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the layout's top element is a ScrollView.
      return new FragmentConfigMotionBinding((ScrollView) rootView, cbVideoEnable, etTargetIp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
