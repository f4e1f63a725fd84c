/*
 * Binds the permission row layout, a LinearLayout with three TextViews found by id. inflate
 * creates the tree, attaches it to parent only on request, and passes the root to bind. bind
 * either returns a binding with all three views or throws naming the first absent id.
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

public final class LlViewPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvChangePermission;

  @NonNull
  public final TextView tvShareCancel;

  @NonNull
  public final TextView tvUserId;

  private LlViewPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvChangePermission, @NonNull TextView tvShareCancel,
      @NonNull TextView tvUserId) {
    this.rootView = rootView;
    this.tvChangePermission = tvChangePermission;
    this.tvShareCancel = tvShareCancel;
    this.tvUserId = tvUserId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LlViewPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LlViewPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.ll_view_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LlViewPermissionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // id is set before every lookup, so after a break it names the failing view; with
    // tv_share_cancel and tv_user_id both absent, the error reports tv_share_cancel.
    missingId: {
      id = R.id.tv_change_permission;
      TextView tvChangePermission = ViewBindings.findChildViewById(rootView, id);
      if (tvChangePermission == null) {
        break missingId;
      }

      id = R.id.tv_share_cancel;
      TextView tvShareCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvShareCancel == null) {
        break missingId;
      }

      id = R.id.tv_user_id;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      // All three children exist at this point; the root must be a LinearLayout or the cast throws
      // ClassCastException.
      return new LlViewPermissionBinding((LinearLayout) rootView, tvChangePermission,
          tvShareCancel, tvUserId);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
