/*
 * Binds the activity_lan_robot layout, whose six required views are an IP EditText, a back image,
 * a title frame, a RecyclerView, a SmartRefreshHorizontal and a title text view. Either inflate
 * overload builds the tree and returns the result of bind on its root. bind resolves each id in
 * alphabetical order of name, so the first absent one in that order is the one reported. It
 * returns a binding only when every view is present, and getRoot returns the LinearLayout root
 * that was bound.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal;

public final class ActivityLanRobotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etIp;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SmartRefreshHorizontal refreshLayout;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private and called only from bind, so every field is non-null and comes from the same inflated
   * tree.
   */
  private ActivityLanRobotBinding(@NonNull LinearLayout rootView, @NonNull EditText etIp,
      @NonNull ImageView ivBack, @NonNull FrameLayout llTitle, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshHorizontal refreshLayout, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etIp = etIp;
    this.ivBack = ivBack;
    this.llTitle = llTitle;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanRobotBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to a null parent and no attach; the root comes back without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanRobotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of inflate so that the returned view is the layout root that bind
    // needs, not the parent. Calling with attachToParent true and a null parent throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_lan_robot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanRobotBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.et_ip;
      // Found by id only: if the view under et_ip is not an EditText, this assignment throws
      // ClassCastException instead of the missing-view error.
      EditText etIp = ViewBindings.findChildViewById(rootView, id);
      if (etIp == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshHorizontal refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; a non-LinearLayout root makes the cast throw
      // ClassCastException.
      return new ActivityLanRobotBinding((LinearLayout) rootView, etIp, ivBack, llTitle,
          recyclerView, refreshLayout, tvTitle);
    }
    // id keeps the failing id. If recyclerView is missing, the message names it, and refreshLayout
    // and tv_title are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
