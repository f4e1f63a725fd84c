/*
 * Binds the custom_list_drawer layout, whose root is a NestedScrollView, to two check boxes and a
 * text view. inflate creates the tree and calls bind, which looks the three children up in order.
 * bind returns the binding when all are present and otherwise throws a NullPointerException naming
 * the first missing id.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class CustomListDrawerBinding implements ViewBinding {
  /**
   * Typed as NestedScrollView, so the cast in bind fails with ClassCastException if the layout's
   * top element is any other class.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CheckBox cbLiveCheck;

  @NonNull
  public final CheckBox cbVr360Check;

  @NonNull
  public final TextView tvDevicesVersion;

  private CustomListDrawerBinding(@NonNull NestedScrollView rootView,
      @NonNull CheckBox cbLiveCheck, @NonNull CheckBox cbVr360Check,
      @NonNull TextView tvDevicesVersion) {
    this.rootView = rootView;
    this.cbLiveCheck = cbLiveCheck;
    this.cbVr360Check = cbVr360Check;
    this.tvDevicesVersion = tvDevicesVersion;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomListDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomListDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; attaching happens below, and a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.custom_list_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomListDrawerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.cb_live_check;
      CheckBox cbLiveCheck = ViewBindings.findChildViewById(rootView, id);
      if (cbLiveCheck == null) {
        break missingId;
      }

      // If cb_live_check is found but this one is not, id holds cb_vr360_check's id when the break
      // happens, and that is the name in the message.
      id = R.id.cb_vr360_check;
      CheckBox cbVr360Check = ViewBindings.findChildViewById(rootView, id);
      if (cbVr360Check == null) {
        break missingId;
      }

      id = R.id.tv_devices_version;
      TextView tvDevicesVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvDevicesVersion == null) {
        break missingId;
      }

      return new CustomListDrawerBinding((NestedScrollView) rootView, cbLiveCheck, cbVr360Check,
          tvDevicesVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
