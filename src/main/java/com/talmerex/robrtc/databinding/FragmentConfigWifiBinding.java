/*
 * Binds the fragment_config_wifi layout to three typed fields: a checkbox and two text inputs
 * under a ScrollView root. Both inflate overloads end in bind, which also works on a tree inflated
 * elsewhere. The returned object holds final references to the views found at bind time.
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

public final class FragmentConfigWifiBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbVideoEnable;

  @NonNull
  public final TextInputEditText etWifiPassword;

  @NonNull
  public final TextInputEditText etWifiSsid;

  private FragmentConfigWifiBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbVideoEnable, @NonNull TextInputEditText etWifiPassword,
      @NonNull TextInputEditText etWifiSsid) {
    this.rootView = rootView;
    this.cbVideoEnable = cbVideoEnable;
    this.etWifiPassword = etWifiPassword;
    this.etWifiSsid = etWifiSsid;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfigWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfigWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the parent shape the root's layout params, leaving
    // the attach to the addView below. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_config_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfigWifiBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup reports its name.
    int id;
    // Lookups go in the order cb_video_enable, et_wifi_password, et_wifi_ssid, and the first null
    // exits the block to the throw. For example, a layout lacking only the SSID input passes two
    // lookups and reports a name ending in id/et_wifi_ssid.
    missingId: {
      id = R.id.cb_video_enable;
      CheckBox cbVideoEnable = ViewBindings.findChildViewById(rootView, id);
      if (cbVideoEnable == null) {
        break missingId;
      }

      id = R.id.et_wifi_password;
      TextInputEditText etWifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (etWifiPassword == null) {
        break missingId;
      }

      id = R.id.et_wifi_ssid;
      TextInputEditText etWifiSsid = ViewBindings.findChildViewById(rootView, id);
      if (etWifiSsid == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root throws ClassCastException
      // here.
      return new FragmentConfigWifiBinding((ScrollView) rootView, cbVideoEnable, etWifiPassword,
          etWifiSsid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the integer id into its full package:type/entry name, so the message
    // names the view rather than a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
