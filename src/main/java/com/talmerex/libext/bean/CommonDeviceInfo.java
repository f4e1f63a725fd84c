package com.talmerex.libext.bean;

import android.text.TextUtils;

import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo;

import java.io.Serializable;

/**
 * One robot as the app lists it: its cloud (WAN) entry, its LAN entry, or both, merged by iotId.
 * Battery and type come from the robot's Get_prop.
 */
public class CommonDeviceInfo implements Serializable {

    public enum DeviceType {
        X30,
        M20,
        LITE3
    }

    private DeviceInfo wanDeviceInfo;
    private LanDeviceInfo lanDeviceInfo;
    private int battery;
    private DeviceType deviceType;

    public CommonDeviceInfo(DeviceInfo wanDeviceInfo, LanDeviceInfo lanDeviceInfo) {
        this.wanDeviceInfo = wanDeviceInfo;
        this.lanDeviceInfo = lanDeviceInfo;
    }

    public DeviceInfo getWanDeviceInfo() {
        return wanDeviceInfo;
    }

    public void setWanDeviceInfo(DeviceInfo wanDeviceInfo) {
        this.wanDeviceInfo = wanDeviceInfo;
    }

    public LanDeviceInfo getLanDeviceInfo() {
        return lanDeviceInfo;
    }

    public void setLanDeviceInfo(LanDeviceInfo lanDeviceInfo) {
        this.lanDeviceInfo = lanDeviceInfo;
    }

    private DeviceInfo anyDeviceInfo() {
        return wanDeviceInfo != null ? wanDeviceInfo : lanDeviceInfo;
    }

    public String getIotId() {
        DeviceInfo info = anyDeviceInfo();
        return info == null ? "" : info.getIotId();
    }

    /**
     * The cloud nickname when there is one, else the device name
     */
    public String getNickName() {
        if (wanDeviceInfo != null && !TextUtils.isEmpty(wanDeviceInfo.getNickName())) {
            return wanDeviceInfo.getNickName();
        }
        DeviceInfo info = anyDeviceInfo();
        return info == null ? "" : info.getDeviceName();
    }

    /**
     * 1 (online) when either entry is online, else the cloud entry's status
     */
    public int getStatus() {
        if (lanDeviceInfo != null && lanDeviceInfo.getStatus() == DeviceStatus.ONLINE.getStatus()) {
            return DeviceStatus.ONLINE.getStatus();
        }
        DeviceInfo info = anyDeviceInfo();
        return info == null ? 0 : info.getStatus();
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
