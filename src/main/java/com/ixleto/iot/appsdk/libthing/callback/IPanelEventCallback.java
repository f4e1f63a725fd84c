/*
 * Listener given the iotId, which SubscribeEventTypeEnum kind fired, and its untyped data.
 */
package com.ixleto.iot.appsdk.libthing.callback;

/**
 * 设备事件通知
 */
public interface IPanelEventCallback {
    void onNotify(String iotId, SubscribeEventTypeEnum eventType, Object data);
}
