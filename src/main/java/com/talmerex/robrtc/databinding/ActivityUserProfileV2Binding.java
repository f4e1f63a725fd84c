/*
 * Binds the activity_user_profile_v2 layout, whose only required child is the iv_head
 * RoundedImageView. inflate builds the tree and passes it to bind, which returns the binding or
 * throws naming iv_head if that view is absent.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ActivityUserProfileV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedImageView ivHead;

  private ActivityUserProfileV2Binding(@NonNull LinearLayout rootView,
      @NonNull RoundedImageView ivHead) {
    this.rootView = rootView;
    this.ivHead = ivHead;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserProfileV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind always gets the layout's root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_user_profile_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserProfileV2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.iv_head;
      RoundedImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout, and the view under
      // iv_head must already be a RoundedImageView for the assignment above to succeed.
      return new ActivityUserProfileV2Binding((LinearLayout) rootView, ivHead);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
