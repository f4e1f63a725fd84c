/*
 * Holds the popup_robot_set layout, a LinearLayout root with a SlidingTabLayout and a ViewPager,
 * and exposes those views as final fields. Both inflate overloads inflate the layout and pass the
 * root to bind. bind finds each child by id and calls the private constructor, so a caller gets
 * either a binding whose fields are all non-null or an exception.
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
import androidx.viewpager.widget.ViewPager;

import com.talmerex.robrtc.R;
import com.flyco.tablayout.SlidingTabLayout;

public final class PopupRobotSetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SlidingTabLayout tl1;

  @NonNull
  public final ViewPager viewPager;

  private PopupRobotSetBinding(@NonNull LinearLayout rootView, @NonNull SlidingTabLayout tl1,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tl1 = tl1;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRobotSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRobotSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root instead of parent, while
    // parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.popup_robot_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRobotSetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in field order, and on the first miss id keeps that view's id; for example, a
      // missing tl_1 stops here and the message names tl_1.
      id = R.id.tl_1;
      SlidingTabLayout tl1 = ViewBindings.findChildViewById(rootView, id);
      if (tl1 == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new PopupRobotSetBinding((LinearLayout) rootView, tl1, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
