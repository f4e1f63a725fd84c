/*
 * Result of a coroutine-style request: the request paired with either a response or an error. All
 * three fields are final, set once in the constructor.
 */
package com.ixleto.iot.appsdk.libapiclient.callback;

import com.ixleto.iot.appsdk.libapiclient.request.IoTRequest;
import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * 协程请求结果：成功时 response 非空，失败时 error 非空
 */
public class IoTSuspendResponse {
    private final IoTRequest request;
    private final IoTResponse response;
    private final IoTSDKError error;

    /**
     * Any argument may be null; callers check which of response and error is set.
     */
    public IoTSuspendResponse(IoTRequest request, IoTResponse response, IoTSDKError error) {
        this.request = request;
        this.response = response;
        this.error = error;
    }

    public IoTRequest getRequest() {
        return request;
    }

    public IoTResponse getResponse() {
        return response;
    }

    public IoTSDKError getError() {
        return error;
    }
}
