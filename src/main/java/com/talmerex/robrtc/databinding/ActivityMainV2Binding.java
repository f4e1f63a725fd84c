/*
 * Holds typed references to the views of the activity_main_v2 layout: an avatar, map, refresh and
 * add-button images, a RecyclerView, a SmartRefreshHorizontal container and two user text views
 * under a LinearLayout root. The inflate overloads create the tree and pass it to bind. Bind
 * fetches all eight children by id and fails on the first one absent. The resulting object exposes
 * the views as public final fields, and getRoot returns the LinearLayout to install as content.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smart.refresh.horizontal.SmartRefreshHorizontal;

public final class ActivityMainV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundedImageView ivAvatar;

  @NonNull
  public final ImageView ivMap;

  @NonNull
  public final ImageView ivRefresh;

  @NonNull
  public final ImageView mainAddButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * This is the horizontal pull-to-refresh container from the SmartRefresh library; bind checks it
   * after recyclerView, so the type must match what the layout declares.
   */
  @NonNull
  public final SmartRefreshHorizontal refreshLayout;

  @NonNull
  public final TextView tvUserContent;

  @NonNull
  public final TextView tvUserName;

  /**
   * Reachable only through bind, which supplies the root and all eight children already checked
   * for null.
   */
  private ActivityMainV2Binding(@NonNull LinearLayout rootView,
      @NonNull RoundedImageView ivAvatar, @NonNull ImageView ivMap, @NonNull ImageView ivRefresh,
      @NonNull ImageView mainAddButton, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshHorizontal refreshLayout, @NonNull TextView tvUserContent,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.ivAvatar = ivAvatar;
    this.ivMap = ivMap;
    this.ivRefresh = ivRefresh;
    this.mainAddButton = mainAddButton;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.tvUserContent = tvUserContent;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller decides where the root
    // goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here means the inflater never attaches; when attachToParent is true, the addView
    // below does it, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainV2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup writes id first, so after a break, id identifies the earliest missing child in
    // the sequence iv_avatar, iv_map, iv_refresh, main_add_button, recyclerView, refreshLayout,
    // tv_user_content, tv_user_name.
    missingId: {
      id = R.id.iv_avatar;
      RoundedImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.iv_map;
      ImageView ivMap = ViewBindings.findChildViewById(rootView, id);
      if (ivMap == null) {
        break missingId;
      }

      id = R.id.iv_refresh;
      ImageView ivRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ivRefresh == null) {
        break missingId;
      }

      id = R.id.main_add_button;
      ImageView mainAddButton = ViewBindings.findChildViewById(rootView, id);
      if (mainAddButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The RecyclerView itself comes back with no adapter or layout manager attached here; both
      // are left to the code that uses the binding.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshHorizontal refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_user_content;
      TextView tvUserContent = ViewBindings.findChildViewById(rootView, id);
      if (tvUserContent == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded. The cast requires the layout root to be a
      // LinearLayout, or ClassCastException is thrown.
      return new ActivityMainV2Binding((LinearLayout) rootView, ivAvatar, ivMap, ivRefresh,
          mainAddButton, recyclerView, refreshLayout, tvUserContent, tvUserName);
    }
    // The resource name gives a readable message, such as one ending in id/refreshLayout when that
    // container is missing, instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
