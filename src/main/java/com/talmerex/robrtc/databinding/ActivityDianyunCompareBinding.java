/*
 * Binds the activity_dianyun_compare layout, which holds two ModelView children and two text views
 * under a LinearLayout root. inflate creates the tree and passes it to bind, which finds the four
 * children by id. Only if all four are found does bind call the private constructor; otherwise it
 * throws with the resource name of the missing id.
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

import com.talmerex.model.ModelView;
import com.talmerex.robrtc.R;

public final class ActivityDianyunCompareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ModelView modelView1;

  @NonNull
  public final ModelView modelView2;

  @NonNull
  public final TextView tvMsg1;

  @NonNull
  public final TextView tvMsg2;

  /**
   * Used only by bind once every child is found.
   */
  private ActivityDianyunCompareBinding(@NonNull LinearLayout rootView,
      @NonNull ModelView modelView1, @NonNull ModelView modelView2, @NonNull TextView tvMsg1,
      @NonNull TextView tvMsg2) {
    this.rootView = rootView;
    this.modelView1 = modelView1;
    this.modelView2 = modelView2;
    this.tvMsg1 = tvMsg1;
    this.tvMsg2 = tvMsg2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDianyunCompareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDianyunCompareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching manually after inflation keeps root as the layout root for bind. A true flag with
    // a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_dianyun_compare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDianyunCompareBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.model_view1;
      // If the view with this id is not a ModelView, the assignment throws ClassCastException
      // instead of being reported as missing.
      ModelView modelView1 = ViewBindings.findChildViewById(rootView, id);
      if (modelView1 == null) {
        break missingId;
      }

      id = R.id.model_view2;
      ModelView modelView2 = ViewBindings.findChildViewById(rootView, id);
      if (modelView2 == null) {
        break missingId;
      }

      id = R.id.tv_msg1;
      TextView tvMsg1 = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg1 == null) {
        break missingId;
      }

      id = R.id.tv_msg2;
      TextView tvMsg2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg2 == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the root has another type.
      return new ActivityDianyunCompareBinding((LinearLayout) rootView, modelView1, modelView2,
          tvMsg1, tvMsg2);
    }
    // For example, with model_view1 found and model_view2 missing, id is model_view2 and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
