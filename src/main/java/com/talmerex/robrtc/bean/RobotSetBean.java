/*
 * Copies control mode, gait state and body height from a device state object into public ints.
 */
package com.talmerex.robrtc.bean;

import com.talmerex.libext.bean.DevicePropBean;

public class RobotSetBean {
  public int controlMode;
  public int gaitMode;
  public int body_height;

  public RobotSetBean(DevicePropBean.RobrtStateBasicDTO robrtStateBasicDTO) {
    // A null argument returns early and leaves all three fields at 0.
    if (robrtStateBasicDTO == null) return;

    this.controlMode = robrtStateBasicDTO.control_mode;
    this.gaitMode = robrtStateBasicDTO.gait_state;
    this.body_height = robrtStateBasicDTO.body_height;
  }

  public int getControlMode() {
    return controlMode;
  }

  public int getGaitMode() {
    return gaitMode;
  }
}
