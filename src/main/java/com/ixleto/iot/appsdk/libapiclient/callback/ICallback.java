/*
 * HttpAPIClient reports each request through one of these two methods.
 */
package com.ixleto.iot.appsdk.libapiclient.callback;

import com.ixleto.iot.appsdk.libapiclient.request.IRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * HTTP 层回调：onResponse 收到原始响应文本
 */
public interface ICallback {
    void onFailure(IRequest request, IoTSDKError exception);

    /**
     * Body text of a 2xx reply; an empty string when there is no body.
     */
    void onResponse(IRequest request, String response);
}
