package com.ixleto.iot.appsdk.libapiclient.callback;

/**
 * 网关响应 {code, message, data}，200 为成功
 */
public interface IoTResponse {
    int getCode();

    Object getData();

    String getMessage();

    String getRawData();
}
