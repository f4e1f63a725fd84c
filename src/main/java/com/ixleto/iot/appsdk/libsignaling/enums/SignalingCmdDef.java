/*
 * Pairs each signaling command with two values: the method name sent in the message JSON and the
 * command number put into the frame. sendMessageC2S and invokeThingService read both of them.
 */
package com.ixleto.iot.appsdk.libsignaling.enums;

/**
 * 信令命令：method 为消息里的方法名，reqCmdId 为帧里的命令号
 */
public enum SignalingCmdDef {
    THING_PROPERTY_CHANGE("thing.event.property.post", 1),
    THING_EVENT_BATCH_NOTIFY("thing.event.batch.post", 2),
    THING_STATUS_NOTIFY("thing.status.notify", 3),
    THING_DELETE_NOTIFY("thing.delete.notify", 4),
    /**
     * A prefix only: invokeThingService appends the service identifier, so StartVod gives
     * thing.service.StartVod.
     */
    THING_SERVICE_INVOKE("thing.service.", 5),
    THING_MEDIA_GET("thing.media.get", 6),
    THING_TOPIC_REGISTER("thing.topic.register", 7),
    THING_TOPIC_UNREGISTER("thing.topic.unregister", 8),
    THING_GET_SUB_DEVICE_LIST("thing.subdevice.list", 9),
    CLIENT_ACCOUNT_LOGOUT("client.account.logout", 10),
    CLIENT_TRANSFER_NOTIFY("client.transfer.notify", 11),
    CLIENT_BIND_TOKEN_NOTIFY("client.bindToken.notify", 12),
    DEVICE_BIND_RESULT_NOTIFY("device.bind.result.notify", 13);

    private final String method;
    /**
     * Goes into the Message as reqCmdId, so every service invocation shares 5 whatever its
     * identifier.
     */
    private final int reqCmdId;

    SignalingCmdDef(String method, int reqCmdId) {
        this.method = method;
        this.reqCmdId = reqCmdId;
    }

    public String getMethod() {
        return method;
    }

    public int getReqCmdId() {
        return reqCmdId;
    }
}
