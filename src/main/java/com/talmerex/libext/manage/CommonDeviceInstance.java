/*
 * Keeps one process-wide connection to a main IoT device and its child devices, reached either
 * through the cloud (WAN) or over the local network (LAN). The constructor starts a network
 * monitor. In LAN mode it starts work at once; in WAN mode it starts when the monitor reports
 * Wi-Fi or mobile data, and both paths run initMainDevice, which fetches child devices and then
 * rebuilds the panel device and data channel. Panel events, data-channel state and payloads go to
 * a single ICommonChildDeviceListener. A data-channel success re-creates the pass-through TCP/UDP
 * links held by TransparentChannelManager. switchNetMode searches the device list for the same
 * iotId in the requested mode before re-initialising, and onDestroy tears everything down and
 * clears the singleton so newInstance can build a fresh one.
 */
package com.talmerex.libext.manage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmerex.libext.bean.ConfigData;
import com.talmerex.libext.bean.ConfigResultData;
import com.talmerex.libext.bean.DataChannelBean;
import com.talmerex.libext.proxy.ChildDevicesProxy;
import com.talmerex.libext.scoket.BaseLink;
import com.talmerex.libext.scoket.TcpLink;
import com.talmerex.libext.scoket.UdpLink;
import com.talmerex.libext.utils.CommonUtils;
import com.talmerex.libext.utils.NetworkMonitorUtil;
import com.talmerex.libext.utils.PatternUtils;
import com.talmerex.libext.utils.ThreadPoolExecutorManager;
import com.google.gson.Gson;
import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener;
import com.ixleto.iot.appsdk.liblanlink.LanDeviceLinkMgr;
import com.ixleto.iot.appsdk.libplayer.datachannel.DataChannelStateEnum;
import com.ixleto.iot.appsdk.libplayer.datachannel.IoTOnDataChannelListener;
import com.ixleto.iot.appsdk.libplayer.datachannel.OperateByDataChannel;
import com.ixleto.iot.appsdk.libplayer.model.DataChannelParams;
import com.ixleto.iot.appsdk.libplayer.model.IoTDeviceInfo;
import com.ixleto.iot.appsdk.libthing.PanelDevice;
import com.ixleto.iot.appsdk.libthing.callback.IPanelCallback;
import com.ixleto.iot.appsdk.libthing.callback.IPanelEventCallback;
import com.ixleto.iot.appsdk.libthing.callback.SubscribeEventTypeEnum;
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceStatus;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.DeviceInfo;
import com.ixleto.iot.appsdk.libuserdevicemgr.model.LanDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the sink for three callback sources: panel events (onNotify), data-channel events
 * (onStatusChange, onData, onDataBuffered) and child-list results (onChildDeviceList,
 * onChildDeviceListFail). The four panel and data-channel callbacks call listener before any null
 * check, so listener must be set before they can fire.
 */
public class CommonDeviceInstance implements IPanelEventCallback, IoTOnDataChannelListener, ChildDevicesProxy.IChildDevicesProxyListener {

    public final static String TAG = "CommonDeviceInstance";

    /**
     * The single shared instance: newInstance builds one only while this is null, and onDestroy
     * resets it.
     */
    private static CommonDeviceInstance sInstance;

    private PanelDevice panelDevice;

    private OperateByDataChannel operateByDataChannel;

    private ICommonChildDeviceListener listener;

    private Context context;

    private TransparentChannelManager transparentChannelManager;

    private NetworkMonitorUtil networkMonitorUtil;

    /**
     * The main device being served. It is replaced by the matching entry of a fresh device list
     * when getMainDevice finds the same iotId, and onDestroy sets it to null, after which most
     * entry points and late callbacks return early.
     */
    private DeviceInfo mainDeviceInfo;

    /**
     * Set once getMainDevice has matched the iotId, after which later list results are ignored;
     * switchNetMode and setNetMode clear it before a new search.
     */
    private boolean findSameDevice = false;

    /**
     * Delay in ms before a dropped LAN connection triggers setNetMode(true); it is static, so
     * setReconnectDelay changes it for every instance.
     */
    private static int RECONNECT_DELAY = 2000;

    /**
     * Limit on retryCount when needLimitTryCount is true. With the default 3 and retryCount reset
     * to 0 by switchNetMode, the attempts leave retryCount at 1, 2 and 3; after the third failure
     * 3 < 3 is false, so failure is reported after three attempts.
     */
    private static int MAX_RETRY_COUNT = 3;
    private int retryCount = 0;

    private ChildDevicesProxy childDevicesProxy;

    private DeviceListMgr deviceListMgr;

    /**
     * Start time of the last getMainDevice call; getMainDeviceDelay uses it to keep requests about
     * 2 s apart.
     */
    private long lastGetMainTime;

    /**
     * Mode that the panel device and child lookup are built for; it is set from isLan in the
     * constructor and again only when getMainDevice matches the device.
     */
    private NetMode currentNetMode;

    /**
     * Pending deferred getMainDevice call; it is replaced each time one is scheduled and cancelled
     * by stopTask.
     */
    private Timer noNetTimer;

    /**
     * Sends the pass-through heartbeat every 2 s; each initPanelDevice recreates it and onDestroy
     * cancels it.
     */
    private Timer dataChannelTimer;

    /**
     * Schedules the LAN reconnect after a disconnect; stopTask cancels it.
     */
    private Timer lanConnectTimer;

    public enum NetMode {
        WAN,   // 广域网
        LAN    // 局域网
    }

    public interface ICommonChildDeviceListener {

        void getMainDeviceSuccess();

        void getMainDeviceFail(int errorCode, String message);

        void connectLanDeviceSuccess();

        void connectLanFail(IoTSDKError iotExc);

        void disconnectLanDevice();

        <T extends DeviceInfo> void onChildVideoSuccess(List<T> childDevices);

        <T extends DeviceInfo> void onChildDianYunSuccess(List<T> childDevices);

        void onChildDevicesFail(IoTRequest req, IoTSDKError exc);

        void onNotify(String identifier, SubscribeEventTypeEnum eventType, Object value);

        void onDeviceOnline();

        void onDeviceOffLine();

        void onStatusChange(DataChannelStateEnum dataChannelStateEnum, int status);

        void onData(int payloadType, byte[] payload);

        void onDataBuffered(long bufferedAmount);
    }


    /**
     * isLan only chooses the starting mode and whether work begins at once. The network callbacks
     * test this constructor argument, not currentNetMode, so an instance created for WAN re-runs
     * initMainDevice on every Wi-Fi or mobile-data connect, whatever mode it is in by then.
     */
    private CommonDeviceInstance(Context context, DeviceInfo mainDeviceInfo, boolean isLan, ICommonChildDeviceListener listener) {
        this.mainDeviceInfo = mainDeviceInfo;

        this.context = context;


        this.currentNetMode = isLan ? NetMode.LAN : NetMode.WAN;

        transparentChannelManager = new TransparentChannelManager();

        networkMonitorUtil = new NetworkMonitorUtil(context);

        LanDeviceLinkMgr.setSearchTimeout(5000);

        // Assigned before monitoring starts and before initMainDevice, since both can reach
        // listener methods that are called without a null check.
        this.setListener(listener);
        networkMonitorUtil.startMonitoring(new NetworkMonitorUtil.OnNetworkStatusChangeListener() {
            @Override
            public void onWifiConnected() {
                Log.d(TAG, "onWifiConnected");
                if (!isLan) {
                    initMainDevice();
                }
            }

            @Override
            public void onMobileDataConnected() {
                Log.d(TAG, "onMobileDataConnected");
                if (!isLan) {
                    initMainDevice();
                }
            }

            @Override
            public void onNetworkDisconnected() {
                Log.d(TAG, "onNetworkDisconnected");
            }

            @Override
            public void onNetworkSwitched(String oldNetworkType, String newNetworkType) {
                Log.d(TAG, "onNetworkSwitched");

            }
        });

        Log.d(TAG, "CommonDeviceInstance init");
        // LAN starts now; WAN waits for the monitor to report a connection.
        if (isLan) {
            initMainDevice();
        }
    }

    /**
     * When an instance already exists it is returned unchanged and all arguments are ignored,
     * including a different mainDeviceInfo or listener; call onDestroy first to build a new one.
     */
    public static CommonDeviceInstance newInstance(Context context, DeviceInfo mainDeviceInfo, boolean isLan
            , ICommonChildDeviceListener listener) {
        if (sInstance == null) {
            sInstance = new CommonDeviceInstance(context, mainDeviceInfo, isLan, listener);
        }
        return sInstance;
    }

    /**
     * Returns null before newInstance has run and after onDestroy.
     */
    public static CommonDeviceInstance getInstance() {
        return sInstance;
    }


    public void setListener(ICommonChildDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Each STATE_SUCCESS report re-sends create requests for every link still registered in
     * transparentChannelManager, so pass-through links are re-created whenever the data channel
     * comes up again.
     */
    @Override
    public void onStatusChange(DataChannelStateEnum dataChannelStateEnum, int status) {
        listener.onStatusChange(dataChannelStateEnum, status);
        Log.d(TAG, "dataChannelStateEnum:" + dataChannelStateEnum.name() +
                "    onStatusChange: " + status);

        if (dataChannelStateEnum == DataChannelStateEnum.STATE_SUCCESS) {
            Log.d(TAG, "createSocketServer");
            createSocketServer();
        }
    }

    @Override
    public void onData(int payloadType, byte[] payload) {
        listener.onData(payloadType, payload);
        String response = new String(payload);
        Log.d(TAG, "onData: " + response);
        JSONObject jsonObject = JSON.parseObject(response);
        if (jsonObject.containsKey("serviceId") &&
                TextUtils.equals(jsonObject.getString("serviceId"), "PassThroughSocket")) {
            DataChannelBean bean = new Gson().fromJson(response, DataChannelBean.class);
            transparentChannelManager.onNotify(bean.code, bean.reason, bean.data);
        }
    }

    @Override
    public void onDataBuffered(long bufferedAmount) {
        listener.onDataBuffered(bufferedAmount);
    }


    /**
     * Destroys any existing panel device and data channel before building new ones, so a repeated
     * call replaces this instance's subscription instead of adding one. In LAN mode the
     * PanelDevice is built from the full device info; in WAN mode it is built from iotId, product
     * key and device name. A failed init calls this method again right away, with no delay or
     * count, which also rebuilds the data channel and the heartbeat timer.
     */
    private void initPanelDevice() {
        if (null == mainDeviceInfo) {
            return;
        }
        Log.d(TAG, "initPanelDevice");
        if (panelDevice != null) {
            Log.d(TAG, "panelDevice != null release");
            panelDevice.unsubscribeEvent(this);
            panelDevice.destroy();
            panelDevice = null;
        }
        if (null != operateByDataChannel) {
            operateByDataChannel.destroy();
            operateByDataChannel = null;
        }

        Log.d(TAG, "currentNetMode: " + currentNetMode.name());

        DataChannelParams dataChannelParams = new DataChannelParams();
        dataChannelParams.setPriority(3);
        dataChannelParams.setOrder(false);

        operateByDataChannel = new OperateByDataChannel(context,
                IoTDeviceInfo.copyFrom(mainDeviceInfo),
                0L, 0, 0, 0, dataChannelParams);

        if (currentNetMode == NetMode.LAN) {
            panelDevice = new PanelDevice(mainDeviceInfo);
        } else {
            panelDevice = new PanelDevice(
                    mainDeviceInfo.getIotId(),
                    mainDeviceInfo.getProductKey(),
                    mainDeviceInfo.getDeviceName());
        }
        panelDevice.init(context, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object s) {
                if (!isSuccess) {
                    Log.d(TAG, "init fail retry");
                    initPanelDevice();
                    return;
                }
                Log.d(TAG, "init success");
            }
        });
        // Subscribes right after init is started rather than in its callback, so onNotify can
        // receive events before init completes.
        panelDevice.subscribeEvent(this);
        operateByDataChannel.setOnDataChannelListener(this);


        // The previous heartbeat is cancelled first; otherwise each re-init would add another 2 s
        // timer and heartbeats would be sent several times over.
        if (dataChannelTimer != null) {
            dataChannelTimer.cancel();
        }
        // heartbeat for all open pass-through channels
        dataChannelTimer = new Timer();
        // Runs on the Timer thread, starting at once and then every 2 s. When links are registered
        // it sends one message listing all their ids, shaped as
        // {"serviceId":"PassThroughSocket","data":{"channel_ids":[...],"method":"heartbeat"}};
        // with no links it sends nothing. operateByDataChannel is read at send time, so after a
        // re-init the new channel is used.
        dataChannelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (transparentChannelManager == null || transparentChannelManager.getSocketLinkMap().isEmpty()) {
                    return;
                }
                JSONArray ids = new JSONArray();
                ids.addAll(transparentChannelManager.getSocketLinkMap().keySet());
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("channel_ids", ids);
                data.put("method", "heartbeat");
                json.put("serviceId", "PassThroughSocket");
                json.put("data", data);
                transparentChannelManager.sendMessage(operateByDataChannel, json.toJSONString());
            }
        }, 0, 2 * 1000);

    }


    /**
     * Order matters: getChildDevices uses currentNetMode and mainDeviceInfo to choose between a
     * LAN connect and a cloud child query, and initPanelDevice then rebuilds the panel and data
     * channel for the same mode.
     */
    private void initMainDevice() {
        Log.d(TAG, "initMainDevice");
        getChildDevices();
        initPanelDevice();
    }


    @Override
    public void onNotify(String identifier, SubscribeEventTypeEnum eventType, Object value) {
        listener.onNotify(identifier, eventType, value);
        JSONObject jsVal = (JSONObject) value;
        /**
         * 设备生命周期回调
         */
        if (eventType == SubscribeEventTypeEnum.DEVICE_STATUS) {
            int status = 0;
            try {
                status = jsVal.getInteger("status");
            } catch (Exception e) {
                Log.d(TAG, "get status fail : " + e.getMessage());
                e.printStackTrace();
            }
            Log.d(TAG, "status :" + status);
            if (listener == null) {
                Log.d(TAG, "listener == null ");
                return;
            }
            if (status == DeviceStatus.ONLINE.getStatus()) {
                Log.d(TAG, "status == 1  refreshMainDevice: ");
                initMainDevice();
                listener.onDeviceOnline();
            } else {
                listener.onDeviceOffLine();
            }
        }
    }

    /**
     * If the last getMainDevice started less than 2 s ago, the call is deferred by 2 s on a new
     * noNetTimer, replacing any pending one; otherwise it runs now. Example: a start 1000 ms ago
     * leads to a run about 2000 ms later, about 3 s after the previous start; a start 2500 ms ago
     * leads to an immediate run.
     */
    private void getMainDeviceDelay(boolean isLan, boolean needLimitTryCount) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastGetMainTime < 2 * 1000) {
            if (noNetTimer != null) {
                noNetTimer.cancel();
            }
            noNetTimer = new Timer();
            noNetTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "noNetTimer getMainDevice");
                    getMainDevice(isLan, needLimitTryCount);
                }
            }, 2000);
            return;
        }
        getMainDevice(isLan, needLimitTryCount);
    }


    /**
     * Each call counts as one attempt, cancels the previous DeviceListMgr request and starts a
     * list query in the given mode. A result counts as success only if the list holds the current
     * iotId. A WAN miss is reported at once, while a LAN miss waits for onLanDeviceSearchComplete
     * to decide on a retry.
     */
    private void getMainDevice(boolean isLan, boolean needLimitTryCount) {
        lastGetMainTime = System.currentTimeMillis();
        retryCount++;
        if (deviceListMgr != null) {
            deviceListMgr.cancel();
        }
        deviceListMgr = new DeviceListMgr();
        deviceListMgr.getMainDevices(isLan, new DeviceListMgr.IDeviceManageListener() {
            @Override
            public <T extends DeviceInfo> void onMainDevicesSuccess(List<T> mainDevices) {

                // Ignores results that arrive after onDestroy has cleared mainDeviceInfo.
                if (mainDeviceInfo == null) {
                    return;
                }

                Log.d(TAG, "onMainDevicesSuccess isLan:" + isLan + "   size : " + mainDevices.size());

                // An earlier result already matched, so re-initialising again for the same search
                // is skipped.
                if (findSameDevice) {
                    Log.d(TAG, "already  find same device ");
                    return;
                }

                // The matched entry replaces mainDeviceInfo, and if it is a LanDeviceInfo,
                // getChildDevices can take the LAN connect path. The mode is committed only here,
                // and initMainDevice runs before getMainDeviceSuccess is called.
                for (int i = 0; i < mainDevices.size(); i++) {
                    if (TextUtils.equals(mainDevices.get(i).getIotId(), mainDeviceInfo.getIotId())) {
                        mainDeviceInfo = mainDevices.get(i);
                        currentNetMode = isLan ? NetMode.LAN : NetMode.WAN;
                        findSameDevice = true;
                        Log.d(TAG, "find same device initMainDevice NetMode :" + isLan + " findSameDevice :" + findSameDevice);
                        initMainDevice();
                        break;
                    }
                }
                // In LAN mode a miss reports nothing here; onLanDeviceSearchComplete chooses
                // between a retry and failure -2. The other codes are -1 for a WAN list without
                // the device and -3 for a WAN request failure.
                if (!findSameDevice) {
                    if (!isLan) {
                        listener.getMainDeviceFail(-1, "not find same device");
                    }
                } else {
                    listener.getMainDeviceSuccess();
                }
            }


            @Override
            public void onLanDeviceSearchComplete() {
                Log.d(TAG, "onLanDeviceSearchComplete :" + isLan);
                if (!findSameDevice) {
                    Log.d(TAG, "isNetConnect :" + networkMonitorUtil.isNetworkConnected());
                    if (isLan) {
                        if (retryCount < MAX_RETRY_COUNT || !needLimitTryCount) {
                            getMainDeviceDelay(true, needLimitTryCount);
                        } else {
                            listener.getMainDeviceFail(-2, "not find same device");
                        }
                    }
                }
            }

            @Override
            public void onMainDevicesFail(IoTRequest iotRequest, IoTSDKError iotExc) {
                Log.d(TAG, "onMainDevicesFail :" + iotExc.getMessage());
                if (!isLan) {
                    if (retryCount < MAX_RETRY_COUNT || !needLimitTryCount) {
                        getMainDeviceDelay(false, needLimitTryCount);
                    } else {
                        listener.getMainDeviceFail(-3, iotExc.getMessage());
                    }

                }
            }
        });
    }

    /**
     * In LAN mode, mainDeviceInfo must be a LanDeviceInfo, and children are fetched only after the
     * LAN connection succeeds. In WAN mode, any previous ChildDevicesProxy is destroyed and a new
     * one queries the cloud list, with results coming back to onChildDeviceList or
     * onChildDeviceListFail.
     */
    private void getChildDevices() {
        if (mainDeviceInfo == null) {
            Log.d(TAG, "mainDeviceInfo  : null");
            return;
        }
        if (currentNetMode == NetMode.LAN) {
            if (mainDeviceInfo instanceof LanDeviceInfo) {
                connectLanDevice((LanDeviceInfo) mainDeviceInfo);
            } else {
                if (listener == null) {
                    Log.d(TAG, "listener == null ");
                    return;
                }
                listener.onChildDevicesFail(null, new IoTSDKError(-1, "error deviceInfo"));
            }
        } else {
            if (childDevicesProxy != null) {
                childDevicesProxy.onDestroy();
            }
            childDevicesProxy = new ChildDevicesProxy(context, CommonDeviceInstance.this);
            childDevicesProxy.getChildDeviceList(false, mainDeviceInfo);
        }
    }

    /**
     * Registers a connect-state listener on the static LanDeviceLinkMgr, then starts the
     * connection. On connect it notifies the listener and fetches the LAN child list for
     * mainDevice. On disconnect it notifies the listener and, after RECONNECT_DELAY, calls
     * setNetMode(true), which searches again with no retry limit.
     */
    private void connectLanDevice(LanDeviceInfo mainDevice) {
        // The guard checks the mainDeviceInfo field, not the mainDevice parameter, so a destroyed
        // instance does not start a connection.
        if (mainDeviceInfo == null) {
            Log.d(TAG, "mainDeviceInfo  : null");
            return;
        }
        Log.d(TAG, "setOnDeviceConnectStateListener");
        LanDeviceLinkMgr.setOnDeviceConnectStateListener(new OnResultListener<Boolean>() {
            @Override
            public void onResult(Boolean connectState) {
                if (mainDeviceInfo == null) {
                    Log.d(TAG, "mainDeviceInfo  : null");
                    return;
                }
                if (connectState) {
                    Log.d(TAG, "connectLanDevice : true");
                    if (listener != null) {
                        listener.connectLanDeviceSuccess();
                    }
                    if (childDevicesProxy != null) {
                        childDevicesProxy.onDestroy();
                    }
                    childDevicesProxy = new ChildDevicesProxy(context, CommonDeviceInstance.this);
                    childDevicesProxy.getChildDeviceList(true, mainDevice);
                } else {
                    if (listener != null) {
                        listener.disconnectLanDevice();
                    }
                    if (lanConnectTimer != null) {
                        lanConnectTimer.cancel();
                    }
                    lanConnectTimer = new Timer();
                    lanConnectTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The mode may have switched to WAN during the delay, so the reconnect
                            // runs only while still in LAN mode.
                            if (currentNetMode == NetMode.LAN) {
                                setNetMode(true);
                            }
                        }
                    }, RECONNECT_DELAY);
                }
            }

            /**
             * 连接局域网设备失败  IoTSDKError
             *
             * @param iotExc 错误信息
             */
            @Override
            public void onError(IoTSDKError iotExc) {
                Log.d(TAG, "connectLanFail :" + iotExc.getMessage());
                if (listener != null) {
                    listener.connectLanFail(iotExc);
                }
            }
        });
        LanDeviceLinkMgr.connectDevice(mainDevice);
    }

    /**
     * Public way to change mode: it stops pending work, clears the match flag and the retry count,
     * then searches with the retry limit. currentNetMode changes only once the device is found in
     * the new mode.
     */
    public void switchNetMode(boolean isLan) {
        stopTask();
        if (mainDeviceInfo == null) {
            return;
        }

        Log.d(TAG, "setNetMode :" + isLan);
        findSameDevice = false;
        retryCount = 0;
        getMainDevice(isLan, true);
    }

    /**
     * Internal reconnect path. Unlike switchNetMode, it keeps retryCount and passes
     * needLimitTryCount=false, so LAN searches repeat until the device is found.
     */
    private void setNetMode(boolean isLan) {
        stopTask();
        if (mainDeviceInfo == null) {
            return;
        }

        Log.d(TAG, "setNetMode :" + isLan);
        findSameDevice = false;

        getMainDevice(isLan, false);
    }

    /**
     * Cancels the in-flight list request and the pending reconnect and retry timers; the
     * heartbeat, panel device and data channel keep running. A cancelled java.util.Timer cannot
     * take new tasks, which is why every scheduling site creates a new Timer.
     */
    private void stopTask() {
        if (deviceListMgr != null) {
            deviceListMgr.cancel();
        }
        if (lanConnectTimer != null) {
            lanConnectTimer.cancel();
        }
        if (noNetTimer != null) {
            noNetTimer.cancel();
        }
    }

    /**
     * Sorts the list in place, then splits it. Entries whose thing property streamType, as a
     * string, equals "pointcloud" go to onChildDianYunSuccess; all others, including those without
     * streamType, go to onChildVideoSuccess. Both callbacks fire even when a part is empty, and a
     * null list produces no callback.
     */
    @Override
    public void onChildDeviceList(boolean isLanModeDevice, List<DeviceInfo> deviceInfoList) {
        if (deviceInfoList != null) {
            CommonUtils.sortMixedList(deviceInfoList);
            Log.d(TAG, "getChildDeviceList success size: " + deviceInfoList.size());
            if (listener != null) {
                List<DeviceInfo> childVideos = new ArrayList<>();
                List<DeviceInfo> childDianYuns = new ArrayList<>();

                for (DeviceInfo deviceInfo : deviceInfoList) {
                    if (deviceInfo.getThingProperties().containsKey("streamType") &&
                            TextUtils.equals(String.valueOf(deviceInfo.getThingProperties().get("streamType")), "pointcloud")) {
                        childDianYuns.add(deviceInfo);
                    } else {
                        childVideos.add(deviceInfo);
                    }
                }

                listener.onChildVideoSuccess(childVideos);
                listener.onChildDianYunSuccess(childDianYuns);
            }
        }
    }

    /**
     * Retries at once with a new proxy for the same mode, with no delay or count. It uses the
     * mainDeviceInfo passed with the failure, which shadows the field.
     */
    @Override
    public void onChildDeviceListFail(boolean isLanModeDevice, DeviceInfo mainDeviceInfo, IoTSDKError error) {
        if (childDevicesProxy != null) {
            childDevicesProxy.onDestroy();
        }
        childDevicesProxy = new ChildDevicesProxy(context, CommonDeviceInstance.this);
        childDevicesProxy.getChildDeviceList(isLanModeDevice, mainDeviceInfo);
    }


    /**
     * Builds the create request through transparentChannelManager and sends it on the current data
     * channel; a negative send code is reported through the link's onConnect.
     */
    public void createTcp(TcpLink tcpLink) {
        if (tcpLink != null) {
            JSONObject jsonObject = transparentChannelManager.createTcp(tcpLink);
            int code = transparentChannelManager.sendMessage(operateByDataChannel, jsonObject.toJSONString());
            if (code < 0) {
                Log.d(TAG, "createTcp fail ,code:" + code);
                tcpLink.onConnect(code, "create fail");
            }
        }
    }

    public void createUdp(UdpLink udpLink) {
        if (udpLink != null) {
            JSONObject jsonObject = transparentChannelManager.createUdp(udpLink);
            int code = transparentChannelManager.sendMessage(operateByDataChannel, jsonObject.toJSONString());
            if (code < 0) {
                Log.d(TAG, "createUdp fail ,code:" + code);
                udpLink.onConnect(code, "send message fail");
            }
        }
    }

    /**
     * Same build-and-send steps as createTcp, but a negative send code goes to the link's onError.
     */
    public void sendTCPClientData(TcpLink tcpLink, byte[] data) {
        if (tcpLink != null) {
            JSONObject jsonObject = transparentChannelManager.sendTCPClientData(tcpLink, data);
            int code = transparentChannelManager.sendMessage(operateByDataChannel, jsonObject.toJSONString());
            if (code < 0) {
                Log.d(TAG, "sendTCPClientData fail ,code:" + code);
                tcpLink.onError(code, "send message fail");
            }
        }
    }

    public void sendTCPServerData(TcpLink tcpLink, String remoteIp, int remotePort, byte[] data) {
        if (tcpLink != null) {
            JSONObject jsonObject = transparentChannelManager.sendTCPServerData(tcpLink, remoteIp, remotePort, data);
            int code = transparentChannelManager.sendMessage(operateByDataChannel, jsonObject.toJSONString());
            if (code < 0) {
                Log.d(TAG, "sendTCPServerData fail ,code:" + code);
                tcpLink.onError(code, "send message fail");
            }
        }
    }

    /**
     * The manager's sendUdpClientData takes data before remoteIp and remotePort, unlike the server
     * variants.
     */
    public void sendUdpClientData(UdpLink udpLink, String remoteIp, int remotePort, byte[] data) {
        if (udpLink != null) {
            JSONObject jsonObject = transparentChannelManager.sendUdpClientData(udpLink, data, remoteIp, remotePort);
            int code = transparentChannelManager.sendMessage(operateByDataChannel, jsonObject.toJSONString());
            if (code < 0) {
                Log.d(TAG, "sendUdpClientData fail ,code:" + code);
                udpLink.onError(code, "send message fail");
            }
        }
    }

    public void sendUdpServerData(UdpLink udpLink, String remoteIp, int remotePort, byte[] data) {
        if (udpLink != null) {
            JSONObject jsonObject = transparentChannelManager.sendUdpServerData(udpLink, remoteIp, remotePort, data);
            int code = transparentChannelManager.sendMessage(operateByDataChannel, jsonObject.toJSONString());
            if (code < 0) {
                Log.d(TAG, "sendUdpServerData fail ,code:" + code);
                udpLink.onError(code, "send message fail");
            }
        }
    }

    /**
     * Asks the device to close the link's channel; a negative send code is reported through the
     * link's onError.
     */
    public void releaseChannel(BaseLink link) {
        if (link != null) {
            JSONObject jsonObject = transparentChannelManager.releaseChannel(link);
            int code = transparentChannelManager.sendMessage(operateByDataChannel, jsonObject.toJSONString());
            if (code < 0) {
                Log.d(TAG, "releaseChannel fail ,code:" + code);
                link.onError(code, "send message fail");
            }
        }
    }

    /**
     * Needs panelDevice, so initPanelDevice must have run. Add, remove and update all invoke the
     * device's "Set_config" service with a map built by VideoStreamManage.
     */
    public void addVideoStream(ArrayList<String> streamNames, IPanelCallback panelCallback) {
        Map<String, Object> invokeServiceParams = VideoStreamManage.getAddVideoStream(streamNames).getInnerMap();
        panelDevice.invokeService("Set_config", invokeServiceParams, panelCallback);
    }

    public void removeVideoStream(ArrayList<String> streamNames, IPanelCallback panelCallback) {
        Map<String, Object> invokeServiceParams = VideoStreamManage.getRemoveVideoStream(streamNames).getInnerMap();
        panelDevice.invokeService("Set_config", invokeServiceParams, panelCallback);
    }

    public void updateVideoStream(String oldName, String newName, IPanelCallback panelCallback) {
        Map<String, Object> invokeServiceParams = VideoStreamManage.getUpdateVideoStream(oldName, newName).getInnerMap();
        panelDevice.invokeService("Set_config", invokeServiceParams, panelCallback);
    }

    /**
     * Parses in three stages: PatternUtils extracts data from the string form of result, that text
     * is parsed as ConfigResultData, and its data string is parsed again as ConfigData. An empty
     * or null result at any stage calls getStreamFail; the success flag itself is not checked.
     */
    public void queryVideoStream(final VideoStreamManage.IVideoStreamManageListener listener) {
        panelDevice.invokeService(
                "Get_config",
                null,
                new IPanelCallback() {
                    @Override
                    public void onComplete(boolean success, Object result) {
                        // success：服务调用是否成功
                        // result：返回结果或错误信息
                        String data = PatternUtils.getInvokeData(String.valueOf(result));
                        if (TextUtils.isEmpty(data)) {
                            listener.getStreamFail();
                            return;
                        }
                        ConfigResultData resultData = JSONObject.parseObject(data, ConfigResultData.class);
                        if (null != resultData && !TextUtils.isEmpty(resultData.data)) {
                            ConfigData configData = JSONObject.parseObject(resultData.data, ConfigData.class);
                            if (null == configData) {
                                listener.getStreamFail();
                                return;
                            }
                            listener.getStreamSuccess(configData.stream);
                        } else {
                            listener.getStreamFail();
                        }
                    }
                });
    }

    /**
     * On a pool thread, re-sends create requests for every registered TcpLink or UdpLink; links of
     * other types are skipped. It iterates the manager's live map.
     */
    private void createSocketServer() {
        if (transparentChannelManager == null) {
            Log.d(TAG, "transparentChannelManager == null");
            return;
        }
        if (transparentChannelManager.getSocketLinkMap() == null || transparentChannelManager.getSocketLinkMap().isEmpty()) {
            Log.d(TAG, "transparentChannelManager mSocketLinkMap is empty ");
            return;
        }
        ThreadPoolExecutorManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                for (BaseLink link : transparentChannelManager.getSocketLinkMap().values()) {
                    Log.d(TAG, "transparentChannelManager create  :" + link.toString());
                    if (link instanceof TcpLink) {
                        createTcp((TcpLink) link);
                    } else if (link instanceof UdpLink) {
                        createUdp((UdpLink) link);
                    }
                }
            }
        });
    }

    public NetMode getCurrentNetMode() {
        return currentNetMode;
    }

    public PanelDevice getPanelDevice() {
        return panelDevice;
    }

    public OperateByDataChannel getOperateByDataChannel() {
        return operateByDataChannel;
    }

    /**
     * Static, so the new value applies to every reconnect scheduled afterwards.
     */
    public static void setReconnectDelay(int delay) {
        RECONNECT_DELAY = delay;
    }

    public static int getReconnectDelay() {
        return RECONNECT_DELAY;
    }

    /**
     * Read at each retry decision, so a change also affects searches already in progress.
     */
    public static void setMaxRetryCount(int maxRetryCount) {
        MAX_RETRY_COUNT = maxRetryCount;
    }

    public static int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }

    /**
     * Releases the panel device, data channel, child proxy, pending tasks, LAN link and search,
     * network monitor, heartbeat and pass-through channels, then clears the singleton. The
     * panelDevice field is not nulled, so getPanelDevice still returns the destroyed object;
     * callbacks that arrive later find mainDeviceInfo null and mostly return early.
     */
    public void onDestroy() {
        if (panelDevice != null) {
            panelDevice.unsubscribeEvent(this);
            panelDevice.destroy();
        }
        if (null != operateByDataChannel) {
            operateByDataChannel.destroy();
            operateByDataChannel = null;
        }
        if (childDevicesProxy != null) {
            childDevicesProxy.onDestroy();
        }
        stopTask();
        LanDeviceLinkMgr.disConnectDevice();
        LanDeviceLinkMgr.stopSearch();
        networkMonitorUtil.stopMonitoring();
        if (dataChannelTimer != null) {
            dataChannelTimer.cancel();
        }
        if (transparentChannelManager != null) {
            transparentChannelManager.onDestroy();
        }
        mainDeviceInfo = null;
        context = null;

        sInstance = null;
    }
}
