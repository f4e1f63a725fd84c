package com.ixleto.iot.appsdk.libthing.callback;

/**
 * 面板请求结果：成功时 result 为结果数据，失败时为 IoTSDKError
 */
public interface IPanelCallback {
    void onComplete(boolean success, Object result);
}
