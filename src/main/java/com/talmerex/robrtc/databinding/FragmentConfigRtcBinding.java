/*
 * Wraps the fragment_config_rtc layout: inflate builds the view tree and hands it to bind, which
 * finds a checkbox, two text inputs and a text view by id and stores them with the root in final
 * fields. Callers either inflate through this class or call bind on a tree inflated elsewhere.
 * Both paths end in bind, so a layout lacking any of the four ids fails there, not later when a
 * field is read.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentConfigRtcBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind casts the given view to ScrollView, so a layout whose root is
   * another type throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbVideoEnable;

  @NonNull
  public final TextInputEditText etDeviceName;

  @NonNull
  public final TextInputEditText etDeviceSecret;

  @NonNull
  public final TextView spinnerNetMode;

  /**
   * Private and reached only from bind after all four lookups succeeded, so every stored view is
   * non-null.
   */
  private FragmentConfigRtcBinding(@NonNull ScrollView rootView, @NonNull CheckBox cbVideoEnable,
      @NonNull TextInputEditText etDeviceName, @NonNull TextInputEditText etDeviceSecret,
      @NonNull TextView spinnerNetMode) {
    this.rootView = rootView;
    this.cbVideoEnable = cbVideoEnable;
    this.etDeviceName = etDeviceName;
    this.etDeviceSecret = etDeviceSecret;
    this.spinnerNetMode = spinnerNetMode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfigRtcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent so its layout params apply, but does not attach during inflation; the
   * explicit addView below does that. With attachToParent true, parent must be non-null or addView
   * fails.
   */
  @NonNull
  public static FragmentConfigRtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_config_rtc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigRtcBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup reports its name.
    int id;
    // Lookups run in field order and the first null exits to the throw, so only the first absent
    // view is named. For example, if et_device_secret is absent, the first two lookups succeed and
    // id ends as R.id.et_device_secret.
    missingId: {
      id = R.id.cb_video_enable;
      CheckBox cbVideoEnable = ViewBindings.findChildViewById(rootView, id);
      if (cbVideoEnable == null) {
        break missingId;
      }

      id = R.id.et_device_name;
      TextInputEditText etDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceName == null) {
        break missingId;
      }

      id = R.id.et_device_secret;
      TextInputEditText etDeviceSecret = ViewBindings.findChildViewById(rootView, id);
      if (etDeviceSecret == null) {
        break missingId;
      }

      id = R.id.spinner_net_mode;
      TextView spinnerNetMode = ViewBindings.findChildViewById(rootView, id);
      if (spinnerNetMode == null) {
        break missingId;
      }

      return new FragmentConfigRtcBinding((ScrollView) rootView, cbVideoEnable, etDeviceName,
          etDeviceSecret, spinnerNetMode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
