/*
 * Fetches a parent device's child devices over the local network or through the cloud, adds stream
 * details read from each child, and hands the finished list to a listener. getChildDeviceList
 * picks the route. Both routes pass a non-empty child list to fetchAllDataNative, which starts one
 * fetchDataForIdNative per child and fires its completion callback once every child has reported
 * back. The volatile cancel flag is checked on entry to each method and at the top of each
 * asynchronous callback, so once cancel() or onDestroy() is seen, no new work starts and no
 * listener call follows.
 */
package com.talmerex.libext.proxy;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talmerex.libext.bean.DevicePropBean;
import com.talmerex.libext.utils.CommonUtils;
import com.talmerex.libext.utils.PatternUtils;
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback;
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse;
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener;
import com.ixleto.iot.appsdk.liblanlink.LanDeviceLinkMgr;
import com.ixleto.iot.appsdk.libthing.PanelDevice;
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback;
import com.ixleto.iot.appsdk.libuserdevicemgr.UserDeviceMgr;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceChildListReq;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceListResp;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ChildDevicesProxy {

    public static String TAG = "CommonChildDevicesProxy";
    public static String GET_PROP = "Get_prop";
    /**
     * Set only by cancel(). It is volatile so that a cancel() on one thread is seen by callbacks
     * running on another.
     */
    private volatile boolean isCancelled = false;
    private final IChildDevicesProxyListener listener;
    private final Context context;

    public ChildDevicesProxy(Context context, IChildDevicesProxyListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * The lan flag only chooses the route. It is passed back in every listener call (true from the
     * LAN route, false from the cloud route), so a caller using both routes can tell the results
     * apart.
     */
    public void getChildDeviceList(boolean lan, DeviceInfo deviceInfo) {
        if (isCancelled) {
            return;
        }
        if (lan) {
            getLanChildDeviceList(deviceInfo);
        } else {
            getWanChildDeviceList(deviceInfo);
        }
    }

    private void getLanChildDeviceList(DeviceInfo deviceInfo) {
        if (isCancelled) {
            return;
        }
        Log.d(TAG, "getLanChildDeviceList");
        LanDeviceLinkMgr.getSubDeviceList(deviceInfo.getProductKey(), deviceInfo.getDeviceName(),
                new OnResultListener<List<LanDeviceInfo>>() {
                    @Override
                    public void onResult(List<LanDeviceInfo> lanDeviceInfos) {
                        if (isCancelled) {
                            return;
                        }
                        // A null or empty LAN reply is reported as success with a null list, not
                        // an empty one, so listeners must null-check the list.
                        if (CommonUtils.isEmpty(lanDeviceInfos)) {
                            Log.d(TAG, "lanDeviceInfos is empty");
                            listener.onChildDeviceList(true, null);
                            return;
                        }
                        // The LAN children go in unchanged as DeviceInfo entries, which is why
                        // fetchAllDataNative takes a wildcard list.
                        fetchAllDataNative(true, lanDeviceInfos, new AllDevicesCompletedCallback() {
                            @Override
                            public void onCompleted(List<DeviceInfo> deviceInfos) {
                                if (isCancelled) {
                                    return;
                                }
                                listener.onChildDeviceList(true, deviceInfos);
                            }
                        });
                    }

                    @Override
                    public void onError(IoTSDKError error) {
                        if (isCancelled) {
                            return;
                        }
                        Log.d(TAG, "onChildDeviceListFail error:" + error.getMessage());
                        // The failure carries the parent device so the listener knows whose query
                        // failed.
                        listener.onChildDeviceListFail(true, deviceInfo, error);
                    }
                });
    }

    private void getWanChildDeviceList(DeviceInfo deviceInfo) {
        if (isCancelled) {
            return;
        }
        Log.d(TAG, "getWanChildDeviceList");
        UserDeviceMgr.getChildDeviceList(new DeviceChildListReq(deviceInfo), new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, IoTSDKError ioTSDKError) {
                if (isCancelled) {
                    return;
                }
                Log.d(TAG, "getWanChildDeviceList fail  :" + ioTSDKError.getMessage());
                listener.onChildDeviceListFail(false, deviceInfo, ioTSDKError);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (isCancelled) {
                    return;
                }
                DeviceListResp deviceListResp = (DeviceListResp) ioTResponse.getData();
                // A missing response body and an empty child list are both reported as success
                // with a null list, as on the LAN route.
                if (deviceListResp == null || CommonUtils.isEmpty(deviceListResp.getData())) {
                    Log.d(TAG, "getWanChildDeviceList is empty");
                    listener.onChildDeviceList(false, null);
                } else {
                    fetchAllDataNative(false, deviceListResp.getData(), new AllDevicesCompletedCallback() {
                        @Override
                        public void onCompleted(List<DeviceInfo> deviceInfos) {
                            if (isCancelled) {
                                return;
                            }
                            listener.onChildDeviceList(false, deviceInfos);
                        }
                    });
                }
            }

        });
    }

    /**
     * Results arrive in completion order, not input order, because each child adds itself to
     * resultList when its own fetch ends. Example: with three children, the third onFetched raises
     * completedCount to 3, which equals totalDeviceCount, so only that call invokes callback, and
     * it passes a plain ArrayList copy. A child whose panel init fails still counts, because it is
     * reported unenriched. A fetch that sees the cancel flag never reports, so callback does not
     * fire.
     */
    private void fetchAllDataNative(boolean isLan, List<? extends DeviceInfo> devices,
                                    final AllDevicesCompletedCallback callback) {
        if (isCancelled) {
            return;
        }
        if (devices == null || devices.isEmpty()) {
            // 直接处理空列表的情况
            callback.onCompleted(Collections.emptyList());
            return;
        }

        // Concurrent-safe containers are used because the per-child callbacks may run on different
        // threads. The atomic increment lets exactly one callback observe the final count.
        final List<DeviceInfo> resultList = new CopyOnWriteArrayList<>();
        final AtomicInteger completedCount = new AtomicInteger(0);
        final int totalDeviceCount = devices.size();

        for (DeviceInfo lanDeviceInfo : devices) {
            if (isCancelled) {
                return;
            }
            fetchDataForIdNative(isLan, lanDeviceInfo, new DeviceDataFetchedCallback() {
                @Override
                public void onFetched(DeviceInfo deviceInfo) {
                    if (!isCancelled) {
                        resultList.add(deviceInfo);
                        // 检查是否所有设备都已收集
                        if (completedCount.incrementAndGet() == totalDeviceCount) {
                            Log.d(TAG, "fetchDataForIdNative");
                            // 返回副本
                            callback.onCompleted(new ArrayList<>(resultList));
                        }
                    }
                }
            });
        }
    }

    /**
     * LAN children are wrapped from the DeviceInfo itself, cloud children by iot id, product key
     * and device name. After init succeeds, the GET_PROP service is invoked for the System_Stream
     * property. The DeviceInfo passed in is changed in place and the same object goes to callback,
     * so the caller's entries gain the new properties.
     */
    private void fetchDataForIdNative(boolean isLan, DeviceInfo deviceInfo, DeviceDataFetchedCallback callback) {
        if (isCancelled) {
            return;
        }
        PanelDevice panelDevice;
        if (isLan) {
            panelDevice = new PanelDevice(deviceInfo);
        } else {
            panelDevice = new PanelDevice(deviceInfo.getIotId(), deviceInfo.getProductKey(), deviceInfo.getDeviceName());
        }
        panelDevice.init(context, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                if (isCancelled) {
                    return;
                }
                Log.d(TAG, "panelDevice init \uff1a " + isSuccess);
                // An init failure still reports the device, unchanged, so that
                // fetchAllDataNative's count can reach the total.
                if (!isSuccess) {
                    callback.onFetched(deviceInfo);
                    return;
                }
                Map<String, Object> mapParams = new HashMap<>();
                List<String> list = new ArrayList<>();
                list.add("System_Stream");
                mapParams.put("propName", list);
                // The reply is parsed whatever the flag b says. Exceptions thrown inside the try
                // are logged and swallowed, so the device is still reported.
                panelDevice.invokeService(GET_PROP, mapParams, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object data) {
                        if (isCancelled) {
                            return;
                        }
                        Log.d(TAG, "invokeService:" + data);
                        String json = PatternUtils.getInvokeData(String.valueOf(data));
                        try {
                            DevicePropBean devicePropBean = JSONObject.parseObject(json,
                                    DevicePropBean.class);
                            // The three thingProperties keys are written only when the reply
                            // parses, code is 0, and both data and System_Stream are present.
                            // Otherwise any earlier values under those keys stay as they were.
                            if (devicePropBean != null && devicePropBean.data != null && devicePropBean.code == 0 && devicePropBean.data.System_Stream != null) {
                                deviceInfo.getThingProperties().put("streamType", devicePropBean.data.System_Stream.type);
                                deviceInfo.getThingProperties().put("url", devicePropBean.data.System_Stream.path);
                                deviceInfo.getThingProperties().put("name", devicePropBean.data.System_Stream.name);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "invokeService error:" + e.getMessage());
                            e.printStackTrace();
                        }
                        callback.onFetched(deviceInfo);
                    }
                });
            }
        });
    }

    private interface AllDevicesCompletedCallback {
        void onCompleted(List<DeviceInfo> deviceInfos);
    }

    private interface DeviceDataFetchedCallback {
        void onFetched(DeviceInfo device);
    }

    /**
     * Cancelling is one-way: nothing in the class clears the flag, so a cancelled proxy stays
     * inert and a new instance is needed.
     */
    public void cancel() {
        this.isCancelled = true;
    }

    public void onDestroy() {
        cancel();
    }

    /**
     * Every call carries the route flag. onChildDeviceList gets a null list when the parent has no
     * children, and onChildDeviceListFail gets the parent device.
     */
    public interface IChildDevicesProxyListener {
        void onChildDeviceList(boolean lan, List<DeviceInfo> list);

        void onChildDeviceListFail(boolean lan, DeviceInfo deviceInfo, IoTSDKError error);
    }
}
