/*
 * Gateway-level callback; behind IoTJsonCallback, only replies with code 200 reach onResponse.
 */
package com.ixleto.iot.appsdk.libapiclient.callback;

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * 网关请求结果回调
 */
public interface IoTCallback {
    void onFailure(IoTRequest request, IoTSDKError exception);

    void onResponse(IoTRequest request, IoTResponse response);
}
