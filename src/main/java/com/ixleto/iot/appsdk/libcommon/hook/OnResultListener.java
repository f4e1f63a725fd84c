/*
 * Carries either a result of type T or an IoTSDKError back to an asynchronous caller.
 */
package com.ixleto.iot.appsdk.libcommon.hook;

import com.ixleto.iot.appsdk.libcommon.constants.IoTSDKError;

/**
 * 结果回调
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(IoTSDKError error);
}
