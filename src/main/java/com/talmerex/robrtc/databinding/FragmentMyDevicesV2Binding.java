/*
 * Binds the fragment_my_devices_v2 layout to final fields: a LinearLayout root holding a
 * RecyclerView, a SmartRefreshLayout and a TextView. inflate produces the tree and passes it to
 * bind. bind resolves the three ids in order and either returns the populated object or throws,
 * naming the first absent id.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class FragmentMyDevicesV2Binding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the given view to LinearLayout, so a differently typed
   * root throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the id recyclerView, which is written in camel case, unlike the snake_case ids of
   * the other two views.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshLayout smartRefreshLayout;

  @NonNull
  public final TextView tvShareUser;

  private FragmentMyDevicesV2Binding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull SmartRefreshLayout smartRefreshLayout,
      @NonNull TextView tvShareUser) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.smartRefreshLayout = smartRefreshLayout;
    this.tvShareUser = tvShareUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyDevicesV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for layout params without attaching. When attachToParent is true,
   * parent must be non-null for addView.
   */
  @NonNull
  public static FragmentMyDevicesV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_my_devices_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyDevicesV2Binding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup reports its name.
    int id;
    // If smart_refresh_layout is missing, recyclerView resolves, id becomes
    // R.id.smart_refresh_layout, and the message ends in id/smart_refresh_layout; tv_share_user is
    // then never checked.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.smart_refresh_layout;
      SmartRefreshLayout smartRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_share_user;
      TextView tvShareUser = ViewBindings.findChildViewById(rootView, id);
      if (tvShareUser == null) {
        break missingId;
      }

      return new FragmentMyDevicesV2Binding((LinearLayout) rootView, recyclerView,
          smartRefreshLayout, tvShareUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
