/*
 * Binds seven views beneath the LinearLayout root of an inflated layout into final public fields:
 * two EditTexts and five TextViews. A root made by inflate is handed to bind, or an existing tree
 * can be passed to bind directly. Either way, bind returns a complete object or throws, naming the
 * first missing id.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivityStreamManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etUrl;

  @NonNull
  public final EditText etUrl2;

  @NonNull
  public final TextView tvAdd;

  @NonNull
  public final TextView tvQuery;

  @NonNull
  public final TextView tvRemove;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvUpdate;

  /**
   * Private; instances come only from bind, with every view already found.
   */
  private ActivityStreamManageBinding(@NonNull LinearLayout rootView, @NonNull EditText etUrl,
      @NonNull EditText etUrl2, @NonNull TextView tvAdd, @NonNull TextView tvQuery,
      @NonNull TextView tvRemove, @NonNull TextView tvResult, @NonNull TextView tvUpdate) {
    this.rootView = rootView;
    this.etUrl = etUrl;
    this.etUrl2 = etUrl2;
    this.tvAdd = tvAdd;
    this.tvQuery = tvQuery;
    this.tvRemove = tvRemove;
    this.tvResult = tvResult;
    this.tvUpdate = tvUpdate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStreamManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent decides only whether the root is added to parent afterwards, and parent must be
   * non-null in that case.
   */
  @NonNull
  public static ActivityStreamManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's root, which is the
    // view bind expects.
    View root = inflater.inflate(R.layout.activity_stream_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A tree whose root is not a LinearLayout fails at the final cast even when every id is found.
   */
  @NonNull
  public static ActivityStreamManageBinding bind(@NonNull View rootView) {
    // Assigned before each search so that, after a break, it names the view that was not found.
    int id;
    // Control leaves this block either by the return at its end or by a break when a lookup yields
    // null.
    missingId: {
      id = R.id.et_url;
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.et_url2;
      EditText etUrl2 = ViewBindings.findChildViewById(rootView, id);
      if (etUrl2 == null) {
        break missingId;
      }

      id = R.id.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      id = R.id.tv_query;
      TextView tvQuery = ViewBindings.findChildViewById(rootView, id);
      if (tvQuery == null) {
        break missingId;
      }

      id = R.id.tv_remove;
      TextView tvRemove = ViewBindings.findChildViewById(rootView, id);
      if (tvRemove == null) {
        break missingId;
      }

      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_update;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      // The seven views are passed in the order of the constructor's parameter list.
      return new ActivityStreamManageBinding((LinearLayout) rootView, etUrl, etUrl2, tvAdd, tvQuery,
          tvRemove, tvResult, tvUpdate);
    }
    // The resource name, not the raw integer, goes into the message. For an absent tv_update, it
    // would end in id/tv_update.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
