package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 可绑定的产品
 */
class BindProductConfigRsp(val productKeys: List<String>)
