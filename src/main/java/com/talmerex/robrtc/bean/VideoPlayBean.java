/*
 * Pairs a display name and two icon values with a DeviceInfo, plus a select flag that starts
 * false. Unlike StepModeBean, deviceInfo can be replaced later through setDeviceInfo, while the
 * name and icons stay fixed after construction.
 */
package com.talmerex.robrtc.bean;

import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;

public class VideoPlayBean {
  private boolean select;
  private String name;
  private int icon;
  private int selectIcon;
  private DeviceInfo deviceInfo;

  public VideoPlayBean(String name, int icon, int selectIcon, DeviceInfo deviceInfo) {
    this.name = name;
    this.icon = icon;
    this.selectIcon = selectIcon;
    this.deviceInfo = deviceInfo;
  }

  public void setSelect(boolean select) {
    this.select = select;
  }

  public int getSelectIcon() {
    return selectIcon;
  }

  public boolean isSelect() {
    return select;
  }

  public String getName() {

    return name;
  }

  public int getIcon() {
    return icon;
  }

  public DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  public void setDeviceInfo(DeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
  }
}
