/*
 * Binds the landscape controller layout to typed view references. inflate turns the layout
 * resource into a view tree, optionally adds it to a parent, and hands the root to bind. bind
 * looks up thirty-three child views by id in a fixed order and stops at the first one that is
 * absent. It then either builds a binding whose fields are all final or throws with that id's
 * resource name. The root is a FrameLayout and doubles as flContainer, so after one bind call
 * callers read every view through the public fields.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;
import com.talmerex.robrtc.widget.BatteryView;
import com.talmerex.robrtc.widget.MyRockerView;

/**
 * Holds one final reference per bound view; instances come only from bind, because the constructor
 * is private.
 */
public final class LayoutLanscapeControllerv2Binding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot and also exposed publicly as flContainer, since
   * bind passes the same object for both.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BatteryView batteryView;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final ImageView ivBack;

  /**
   * Declared as TextView although the name starts with iv, like ivStep; bind reads both ids as
   * TextView, so the layout must place a TextView or a subclass there or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final TextView ivControl;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivNet;

  @NonNull
  public final ImageView ivRecord;

  @NonNull
  public final ImageView ivScreenShot;

  @NonNull
  public final ImageView ivSet;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final TextView ivStep;

  @NonNull
  public final ImageView ivStepIcon;

  @NonNull
  public final ImageView ivStop;

  @NonNull
  public final ImageView ivTalk;

  @NonNull
  public final ImageView ivVideoFour;

  @NonNull
  public final ImageView ivVoice;

  @NonNull
  public final ImageView ivVoiceAnimal;

  @NonNull
  public final ImageView ivZitai;

  @NonNull
  public final LinearLayout llActionContainer;

  @NonNull
  public final LinearLayout llMoreContainer;

  @NonNull
  public final LinearLayout llStepMode;

  @NonNull
  public final FrameLayout llTitle;

  /**
   * Left and right MyRockerView instances from rock_left and rock_right; bind requires both, so a
   * layout lacking either cannot be bound.
   */
  @NonNull
  public final MyRockerView rockLeft;

  @NonNull
  public final MyRockerView rockRight;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvDelay;

  @NonNull
  public final TextView tvHello;

  @NonNull
  public final TextView tvJump;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNet;

  @NonNull
  public final TextView tvRoll;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStepName;

  private LayoutLanscapeControllerv2Binding(@NonNull FrameLayout rootView,
      @NonNull BatteryView batteryView, @NonNull FrameLayout flContainer, @NonNull ImageView ivBack,
      @NonNull TextView ivControl, @NonNull ImageView ivInfo, @NonNull ImageView ivMore,
      @NonNull ImageView ivNet, @NonNull ImageView ivRecord, @NonNull ImageView ivScreenShot,
      @NonNull ImageView ivSet, @NonNull ImageView ivShare, @NonNull TextView ivStep,
      @NonNull ImageView ivStepIcon, @NonNull ImageView ivStop, @NonNull ImageView ivTalk,
      @NonNull ImageView ivVideoFour, @NonNull ImageView ivVoice, @NonNull ImageView ivVoiceAnimal,
      @NonNull ImageView ivZitai, @NonNull LinearLayout llActionContainer,
      @NonNull LinearLayout llMoreContainer, @NonNull LinearLayout llStepMode,
      @NonNull FrameLayout llTitle, @NonNull MyRockerView rockLeft,
      @NonNull MyRockerView rockRight, @NonNull TextView tvBattery, @NonNull TextView tvDelay,
      @NonNull TextView tvHello, @NonNull TextView tvJump, @NonNull TextView tvName,
      @NonNull TextView tvNet, @NonNull TextView tvRoll, @NonNull TextView tvStatus,
      @NonNull TextView tvStepName) {
    this.rootView = rootView;
    this.batteryView = batteryView;
    this.flContainer = flContainer;
    this.ivBack = ivBack;
    this.ivControl = ivControl;
    this.ivInfo = ivInfo;
    this.ivMore = ivMore;
    this.ivNet = ivNet;
    this.ivRecord = ivRecord;
    this.ivScreenShot = ivScreenShot;
    this.ivSet = ivSet;
    this.ivShare = ivShare;
    this.ivStep = ivStep;
    this.ivStepIcon = ivStepIcon;
    this.ivStop = ivStop;
    this.ivTalk = ivTalk;
    this.ivVideoFour = ivVideoFour;
    this.ivVoice = ivVoice;
    this.ivVoiceAnimal = ivVoiceAnimal;
    this.ivZitai = ivZitai;
    this.llActionContainer = llActionContainer;
    this.llMoreContainer = llMoreContainer;
    this.llStepMode = llStepMode;
    this.llTitle = llTitle;
    this.rockLeft = rockLeft;
    this.rockRight = rockRight;
    this.tvBattery = tvBattery;
    this.tvDelay = tvDelay;
    this.tvHello = tvHello;
    this.tvJump = tvJump;
    this.tvName = tvName;
    this.tvNet = tvNet;
    this.tvRoll = tvRoll;
    this.tvStatus = tvStatus;
    this.tvStepName = tvStepName;
  }

  /**
   * Returns the FrameLayout passed to the constructor; no lookup happens here.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes are not turned into LayoutParams
   * and the view stays detached until the caller adds it.
   */
  @NonNull
  public static LayoutLanscapeControllerv2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLanscapeControllerv2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: with true, LayoutInflater would return the parent instead
    // of the layout's own root, and bind would then search the wrong tree. Passing parent still
    // lets the root's layout parameters be built from it.
    View root = inflater.inflate(R.layout.layout_lanscape_controllerv2, parent, false);
    // Attaching is done by hand after inflation; parent must be non-null when attachToParent is
    // true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound whether or not it was attached, so the returned binding points at the same
    // views the parent now holds.
    return bind(root);
  }

  /**
   * Works on any view tree already inflated from this layout; throws NullPointerException naming
   * the first missing id, or ClassCastException when a found view has an unexpected type.
   */
  @NonNull
  public static LayoutLanscapeControllerv2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    // Each step stores the id before searching, so when a break leaves the block, id still holds
    // the one that failed. Lookups run in field order, so with both iv_back and tv_name absent the
    // message names iv_back.
    missingId: {
      id = R.id.battery_view;
      // findChildViewById searches the root's descendants; its result is cast to the declared
      // variable type, so a view with this id but of another class throws ClassCastException
      // rather than yielding null.
      BatteryView batteryView = ViewBindings.findChildViewById(rootView, id);
      if (batteryView == null) {
        break missingId;
      }

      // No lookup for flContainer: it is the root itself, so it and rootView refer to one object.
      // The cast throws ClassCastException if the root is not a FrameLayout.
      FrameLayout flContainer = (FrameLayout) rootView;

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_control;
      TextView ivControl = ViewBindings.findChildViewById(rootView, id);
      if (ivControl == null) {
        break missingId;
      }

      id = R.id.iv_info;
      ImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_net;
      ImageView ivNet = ViewBindings.findChildViewById(rootView, id);
      if (ivNet == null) {
        break missingId;
      }

      id = R.id.iv_record;
      ImageView ivRecord = ViewBindings.findChildViewById(rootView, id);
      if (ivRecord == null) {
        break missingId;
      }

      id = R.id.iv_screen_shot;
      ImageView ivScreenShot = ViewBindings.findChildViewById(rootView, id);
      if (ivScreenShot == null) {
        break missingId;
      }

      id = R.id.iv_set;
      ImageView ivSet = ViewBindings.findChildViewById(rootView, id);
      if (ivSet == null) {
        break missingId;
      }

      id = R.id.iv_share;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.iv_step;
      TextView ivStep = ViewBindings.findChildViewById(rootView, id);
      if (ivStep == null) {
        break missingId;
      }

      id = R.id.iv_step_icon;
      ImageView ivStepIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStepIcon == null) {
        break missingId;
      }

      id = R.id.iv_stop;
      ImageView ivStop = ViewBindings.findChildViewById(rootView, id);
      if (ivStop == null) {
        break missingId;
      }

      id = R.id.iv_talk;
      ImageView ivTalk = ViewBindings.findChildViewById(rootView, id);
      if (ivTalk == null) {
        break missingId;
      }

      id = R.id.iv_video_four;
      ImageView ivVideoFour = ViewBindings.findChildViewById(rootView, id);
      if (ivVideoFour == null) {
        break missingId;
      }

      id = R.id.iv_voice;
      ImageView ivVoice = ViewBindings.findChildViewById(rootView, id);
      if (ivVoice == null) {
        break missingId;
      }

      id = R.id.iv_voice_animal;
      ImageView ivVoiceAnimal = ViewBindings.findChildViewById(rootView, id);
      if (ivVoiceAnimal == null) {
        break missingId;
      }

      id = R.id.iv_zitai;
      ImageView ivZitai = ViewBindings.findChildViewById(rootView, id);
      if (ivZitai == null) {
        break missingId;
      }

      id = R.id.ll_action_container;
      LinearLayout llActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (llActionContainer == null) {
        break missingId;
      }

      id = R.id.ll_more_container;
      LinearLayout llMoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMoreContainer == null) {
        break missingId;
      }

      id = R.id.ll_step_mode;
      LinearLayout llStepMode = ViewBindings.findChildViewById(rootView, id);
      if (llStepMode == null) {
        break missingId;
      }

      id = R.id.ll_title;
      FrameLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rock_left;
      MyRockerView rockLeft = ViewBindings.findChildViewById(rootView, id);
      if (rockLeft == null) {
        break missingId;
      }

      id = R.id.rock_right;
      MyRockerView rockRight = ViewBindings.findChildViewById(rootView, id);
      if (rockRight == null) {
        break missingId;
      }

      id = R.id.tv_battery;
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tv_delay;
      TextView tvDelay = ViewBindings.findChildViewById(rootView, id);
      if (tvDelay == null) {
        break missingId;
      }

      id = R.id.tv_hello;
      TextView tvHello = ViewBindings.findChildViewById(rootView, id);
      if (tvHello == null) {
        break missingId;
      }

      id = R.id.tv_jump;
      TextView tvJump = ViewBindings.findChildViewById(rootView, id);
      if (tvJump == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_net;
      TextView tvNet = ViewBindings.findChildViewById(rootView, id);
      if (tvNet == null) {
        break missingId;
      }

      id = R.id.tv_roll;
      TextView tvRoll = ViewBindings.findChildViewById(rootView, id);
      if (tvRoll == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_step_name;
      TextView tvStepName = ViewBindings.findChildViewById(rootView, id);
      if (tvStepName == null) {
        break missingId;
      }

      // Reached only when all thirty-three lookups succeeded; the root is passed twice, once as
      // rootView and once as flContainer.
      return new LayoutLanscapeControllerv2Binding((FrameLayout) rootView, batteryView, flContainer,
          ivBack, ivControl, ivInfo, ivMore, ivNet, ivRecord, ivScreenShot, ivSet, ivShare, ivStep,
          ivStepIcon, ivStop, ivTalk, ivVideoFour, ivVoice, ivVoiceAnimal, ivZitai,
          llActionContainer, llMoreContainer, llStepMode, llTitle, rockLeft, rockRight, tvBattery,
          tvDelay, tvHello, tvJump, tvName, tvNet, tvRoll, tvStatus, tvStepName);
    }
    // getResourceName turns the numeric id into its full name, in the form
    // package:id/tv_step_name, so the message shows which layout entry is absent; it throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
