/*
 * Gets the user's devices either by searching the local network or by asking the cloud device
 * list, and reports both through one IDeviceManageListener. getMainDevices picks the path from its
 * flag. The volatile isCancelled flag is set by cancel and never cleared, so after cancel no new
 * lookup starts and every pending callback returns without notifying. stop ends the LAN search and
 * link but does not set the flag.
 */
package com.talmerex.libext.manage;

import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback;
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse;
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;
import com.ixleto.iot.appsdk.liblanlink.LanDeviceLinkMgr;
import com.ixleto.iot.appsdk.liblanlink.OnSearchResultListener;
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListReq;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListMgr {
    private volatile boolean isCancelled = false;

    private void getLanDevices(final IDeviceManageListener listener) {
        // Keyed by iotId, so a device reported twice replaces its first entry instead of showing
        // up twice.
        final HashMap<String, LanDeviceInfo> deviceMap = new HashMap<>();

        LanDeviceLinkMgr.searchLanDevice(new OnSearchResultListener() {
            @Override
            public void onCompleted() {
                if (isCancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onLanDeviceSearchComplete();
                }
            }

            @Override
            public void onResult(LanDeviceInfo lanDeviceInfo) {
                if (isCancelled) {
                    return;
                }

                deviceMap.put(lanDeviceInfo.getIotId(), lanDeviceInfo);

                if (listener != null) {
                    // Each result sends a fresh copy of everything found so far: after A then B
                    // the listener gets [A], then [A, B] in HashMap order.
                    ArrayList<LanDeviceInfo> deviceList = new ArrayList<>(deviceMap.values());
                    listener.onMainDevicesSuccess(deviceList);
                }
            }

            @Override
            public void onError(IoTSDKError ioTSDKError) {
                if (!isCancelled) {
                    if (listener != null) {
                        // LAN search errors have no request object, so null is passed where the
                        // cloud path passes its request.
                        listener.onMainDevicesFail(null, ioTSDKError);
                    }
                }
            }
        });
    }

    private void getWanDevices(final IDeviceManageListener listener) {
        // One request with fixed arguments 1, 100 and null; no further request is made from the
        // response.
        UserDeviceMgr.getDeviceList(new DeviceListReq(1, 100, null), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, IoTSDKError ioTSDKError) {
                if (isCancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onMainDevicesFail(ioTRequest, ioTSDKError);
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (isCancelled) {
                    return;
                }
                // Assumes the response data is a DeviceListResp; another type throws
                // ClassCastException inside this callback.
                DeviceListResp resp = (DeviceListResp) ioTResponse.getData();
                if (listener != null) {
                    listener.onMainDevicesSuccess(resp.getData());
                }
            }
        });
    }

    public void getMainDevices(boolean isLanDevice, final IDeviceManageListener listener) {
        if (isCancelled) {
            return;
        }

        if (isLanDevice) {
            getLanDevices(listener);
        } else {
            getWanDevices(listener);
        }
    }

    /**
     * Does not touch isCancelled, so LAN results already on their way may still reach the
     * listener.
     */
    public void stop() {
        LanDeviceLinkMgr.stopSearch();
        LanDeviceLinkMgr.exitLanLink();
    }

    public void cancel() {
        isCancelled = true;
    }

    /**
     * Success carries either the LAN list or the cloud list; search completion comes only from the
     * LAN path, and a failure from LAN has a null request.
     */
    public interface IDeviceManageListener {
        <T extends DeviceInfo> void onMainDevicesSuccess(List<T> listDevices);

        void onLanDeviceSearchComplete();

        void onMainDevicesFail(IoTRequest ioTRequest, IoTSDKError ioTSDKError);
    }
}
