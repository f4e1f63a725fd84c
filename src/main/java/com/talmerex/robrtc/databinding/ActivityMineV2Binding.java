/*
 * Holds typed references to the views of the activity_mine_v2 layout: a LinearLayout root with
 * clickable rows for update check, share and rules, a quit Button, back and settings icons, a
 * rounded head image, a title bar and two text views. The inflate overloads build the tree from
 * the layout and forward it to bind. Bind verifies every one of the ten children before
 * constructing the binding, and getRoot returns the root for display.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ActivityMineV2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout checkUpdate;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RoundedImageView ivHead;

  @NonNull
  public final ImageView ivSet;

  @NonNull
  public final FrameLayout llTitle;

  @NonNull
  public final LinearLayout mineShare;

  @NonNull
  public final TextView nickName;

  /**
   * Typed as Button; bind fetches quit_action with this type, so the layout element must be a
   * Button or a subclass.
   */
  @NonNull
  public final Button quitAction;

  @NonNull
  public final LinearLayout ruleAction;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after confirming that each of the ten children exists.
   */
  private ActivityMineV2Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout checkUpdate, @NonNull ImageView ivBack,
      @NonNull RoundedImageView ivHead, @NonNull ImageView ivSet, @NonNull FrameLayout llTitle,
      @NonNull LinearLayout mineShare, @NonNull TextView nickName, @NonNull Button quitAction,
      @NonNull LinearLayout ruleAction, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.checkUpdate = checkUpdate;
    this.ivBack = ivBack;
    this.ivHead = ivHead;
    this.ivSet = ivSet;
    this.llTitle = llTitle;
    this.mineShare = mineShare;
    this.nickName = nickName;
    this.quitAction = quitAction;
    this.ruleAction = ruleAction;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMineV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving layout params to whoever later adds the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMineV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. The optional addView below attaches the root, and when
    // attachToParent is true it requires the parent argument to be non-null.
    View root = inflater.inflate(R.layout.activity_mine_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMineV2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is recorded before its lookup so that, on a break, id points at the first missing
    // view. Lookups run from check_update through iv_back, iv_head, iv_set, ll_title, mine_share,
    // nick_name, quit_action and rule_action to tv_title, and the lookup order decides which id is
    // reported.
    missingId: {
      id = R.id.check_update;
      LinearLayout checkUpdate = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_head;
      RoundedImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.iv_set;
      ImageView ivSet = ViewBindings.findChildViewById(rootView, id);
      if (ivSet == null) {
        break missingId;
      }

      // ll_title is read as a FrameLayout here, though the root of this layout is a LinearLayout;
      // the title bar's own type is fixed by the layout element.
      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.mine_share;
      LinearLayout mineShare = ViewBindings.findChildViewById(rootView, id);
      if (mineShare == null) {
        break missingId;
      }

      id = R.id.nick_name;
      TextView nickName = ViewBindings.findChildViewById(rootView, id);
      if (nickName == null) {
        break missingId;
      }

      id = R.id.quit_action;
      Button quitAction = ViewBindings.findChildViewById(rootView, id);
      if (quitAction == null) {
        break missingId;
      }

      id = R.id.rule_action;
      LinearLayout ruleAction = ViewBindings.findChildViewById(rootView, id);
      if (ruleAction == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only if none of the ten lookups broke out. The root must be a LinearLayout, or the
      // cast throws ClassCastException.
      return new ActivityMineV2Binding((LinearLayout) rootView, checkUpdate, ivBack, ivHead, ivSet,
          llTitle, mineShare, nickName, quitAction, ruleAction, tvTitle);
    }
    // Converts the id to its resource name for the message; a layout lacking rule_action, for
    // example, produces text ending in id/rule_action.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
