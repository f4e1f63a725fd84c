package com.ixleto.iot.appsdk.libcommon.dispatch

/**
 * SDK 全局事件分发：EVENT_USER_LOGIN_SUCCESS、EVENT_USER_LOGOUT(type)、EVENT_USER_LOGIN_ERROR、
 * EVENT_SPECIAL_USER_LOGIN_SUCCESS、EVENT_SPECIAL_USER_LOGOUT(type)。
 * 回调在分发器的子线程上按发送顺序执行。
 */
object IoTDispatcher : EventEmitter(EmitInThreadModeEnum.SameChildThread)
