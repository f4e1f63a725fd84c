/*
 * Binds the fragment_conifg_video layout to public final fields: a ScrollView holding four
 * checkboxes, six edit texts, a linear container and four text views. inflate builds the tree and
 * calls bind. bind resolves every id in a fixed order and either returns a fully populated object
 * or throws, naming the first id it could not find. Because the constructor is private and called
 * only from bind, no field of a returned binding is null.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class FragmentConifgVideoBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; bind casts the given view to ScrollView, so a layout whose root
   * is another type fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox cbAlwaysStart;

  @NonNull
  public final CheckBox cbEnable;

  @NonNull
  public final CheckBox cbEnableTranscode;

  @NonNull
  public final CheckBox cbVideoEnable;

  @NonNull
  public final EditText etAction;

  @NonNull
  public final EditText etBitrate;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etOutputHeight;

  @NonNull
  public final EditText etOutputWidth;

  @NonNull
  public final EditText etQp;

  /**
   * Exposed as a LinearLayout. A view under ll_video_container of an unrelated type would make the
   * typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final LinearLayout llVideoContainer;

  @NonNull
  public final TextView spEncodeMode;

  @NonNull
  public final TextView spOutputEncodeType;

  @NonNull
  public final TextView spVideoIndex;

  @NonNull
  public final TextView spVideoType;

  /**
   * Reached only from bind once all fifteen child lookups have returned non-null views.
   */
  private FragmentConifgVideoBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox cbAlwaysStart, @NonNull CheckBox cbEnable,
      @NonNull CheckBox cbEnableTranscode, @NonNull CheckBox cbVideoEnable,
      @NonNull EditText etAction, @NonNull EditText etBitrate, @NonNull EditText etName,
      @NonNull EditText etOutputHeight, @NonNull EditText etOutputWidth, @NonNull EditText etQp,
      @NonNull LinearLayout llVideoContainer, @NonNull TextView spEncodeMode,
      @NonNull TextView spOutputEncodeType, @NonNull TextView spVideoIndex,
      @NonNull TextView spVideoType) {
    this.rootView = rootView;
    this.cbAlwaysStart = cbAlwaysStart;
    this.cbEnable = cbEnable;
    this.cbEnableTranscode = cbEnableTranscode;
    this.cbVideoEnable = cbVideoEnable;
    this.etAction = etAction;
    this.etBitrate = etBitrate;
    this.etName = etName;
    this.etOutputHeight = etOutputHeight;
    this.etOutputWidth = etOutputWidth;
    this.etQp = etQp;
    this.llVideoContainer = llVideoContainer;
    this.spEncodeMode = spEncodeMode;
    this.spOutputEncodeType = spOutputEncodeType;
    this.spVideoIndex = spVideoIndex;
    this.spVideoType = spVideoType;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes are not resolved against any parent, and the
   * returned tree is left detached.
   */
  @NonNull
  public static FragmentConifgVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent so its layout params apply, but leaves attaching to the addView below.
   * With attachToParent true, parent must be non-null.
   */
  @NonNull
  public static FragmentConifgVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_conifg_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConifgVideoBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a failed lookup reports its name.
    int id;
    // Fifteen lookups run in field order, and each null exits the block. For example, if both
    // cb_enable_transcode and et_qp are missing, the block exits at the third lookup with id =
    // R.id.cb_enable_transcode. Only that one is reported; restoring it and binding again then
    // surfaces et_qp.
    missingId: {
      id = R.id.cb_always_start;
      CheckBox cbAlwaysStart = ViewBindings.findChildViewById(rootView, id);
      if (cbAlwaysStart == null) {
        break missingId;
      }

      id = R.id.cb_enable;
      CheckBox cbEnable = ViewBindings.findChildViewById(rootView, id);
      if (cbEnable == null) {
        break missingId;
      }

      id = R.id.cb_enable_transcode;
      CheckBox cbEnableTranscode = ViewBindings.findChildViewById(rootView, id);
      if (cbEnableTranscode == null) {
        break missingId;
      }

      id = R.id.cb_video_enable;
      CheckBox cbVideoEnable = ViewBindings.findChildViewById(rootView, id);
      if (cbVideoEnable == null) {
        break missingId;
      }

      id = R.id.et_action;
      EditText etAction = ViewBindings.findChildViewById(rootView, id);
      if (etAction == null) {
        break missingId;
      }

      id = R.id.et_bitrate;
      EditText etBitrate = ViewBindings.findChildViewById(rootView, id);
      if (etBitrate == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_output_height;
      EditText etOutputHeight = ViewBindings.findChildViewById(rootView, id);
      if (etOutputHeight == null) {
        break missingId;
      }

      id = R.id.et_output_width;
      EditText etOutputWidth = ViewBindings.findChildViewById(rootView, id);
      if (etOutputWidth == null) {
        break missingId;
      }

      id = R.id.et_qp;
      EditText etQp = ViewBindings.findChildViewById(rootView, id);
      if (etQp == null) {
        break missingId;
      }

      // This is the only LinearLayout-typed lookup; the view with this id must be that class or a
      // subclass.
      id = R.id.ll_video_container;
      LinearLayout llVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (llVideoContainer == null) {
        break missingId;
      }

      id = R.id.sp_encode_mode;
      TextView spEncodeMode = ViewBindings.findChildViewById(rootView, id);
      if (spEncodeMode == null) {
        break missingId;
      }

      id = R.id.sp_output_encode_type;
      TextView spOutputEncodeType = ViewBindings.findChildViewById(rootView, id);
      if (spOutputEncodeType == null) {
        break missingId;
      }

      id = R.id.sp_video_index;
      TextView spVideoIndex = ViewBindings.findChildViewById(rootView, id);
      if (spVideoIndex == null) {
        break missingId;
      }

      id = R.id.sp_video_type;
      TextView spVideoType = ViewBindings.findChildViewById(rootView, id);
      if (spVideoType == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView, matching the type getRoot returns.
      return new FragmentConifgVideoBinding((ScrollView) rootView, cbAlwaysStart, cbEnable,
          cbEnableTranscode, cbVideoEnable, etAction, etBitrate, etName, etOutputHeight,
          etOutputWidth, etQp, llVideoContainer, spEncodeMode, spOutputEncodeType, spVideoIndex,
          spVideoType);
    }
    // getResourceName gives the package:type/entry form, for example ending in id/et_qp, and
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
