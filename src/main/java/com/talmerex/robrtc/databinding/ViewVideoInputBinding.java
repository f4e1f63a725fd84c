/*
 * Holds the view_video_input layout, a LinearLayout root with four EditTexts and two TextViews,
 * and exposes each as a final field. The inflate overloads create the layout from its resource and
 * pass the root to bind. bind looks up the six children by id in order and stops at the first one
 * it cannot find. Only when all six are present does it call the private constructor; otherwise it
 * throws with the missing id's name.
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

public final class ViewVideoInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etFps;

  @NonNull
  public final EditText etHeight;

  @NonNull
  public final EditText etVideoPath;

  @NonNull
  public final EditText etWidth;

  @NonNull
  public final TextView spEncodeType;

  @NonNull
  public final TextView tvVideoTitle;

  private ViewVideoInputBinding(@NonNull LinearLayout rootView, @NonNull EditText etFps,
      @NonNull EditText etHeight, @NonNull EditText etVideoPath, @NonNull EditText etWidth,
      @NonNull TextView spEncodeType, @NonNull TextView tvVideoTitle) {
    this.rootView = rootView;
    this.etFps = etFps;
    this.etHeight = etHeight;
    this.etVideoPath = etVideoPath;
    this.etWidth = etWidth;
    this.spEncodeType = spEncodeType;
    this.tvVideoTitle = tvVideoTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVideoInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_video_input, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; parent must then be non-null or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVideoInputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Later lookups are skipped after a miss, so only the first missing view is reported; if
      // et_fps and et_width were both absent, the message would name et_fps alone.
      id = R.id.et_fps;
      EditText etFps = ViewBindings.findChildViewById(rootView, id);
      if (etFps == null) {
        break missingId;
      }

      id = R.id.et_height;
      EditText etHeight = ViewBindings.findChildViewById(rootView, id);
      if (etHeight == null) {
        break missingId;
      }

      id = R.id.et_video_path;
      EditText etVideoPath = ViewBindings.findChildViewById(rootView, id);
      if (etVideoPath == null) {
        break missingId;
      }

      id = R.id.et_width;
      EditText etWidth = ViewBindings.findChildViewById(rootView, id);
      if (etWidth == null) {
        break missingId;
      }

      id = R.id.sp_encode_type;
      TextView spEncodeType = ViewBindings.findChildViewById(rootView, id);
      if (spEncodeType == null) {
        break missingId;
      }

      id = R.id.tv_video_title;
      TextView tvVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; another root type would throw
      // ClassCastException rather than the NullPointerException below.
      return new ViewVideoInputBinding((LinearLayout) rootView, etFps, etHeight, etVideoPath,
          etWidth, spEncodeType, tvVideoTitle);
    }
    // getResourceName turns the int id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
