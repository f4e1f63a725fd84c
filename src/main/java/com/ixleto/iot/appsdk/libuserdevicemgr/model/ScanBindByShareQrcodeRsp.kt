package com.ixleto.iot.appsdk.libuserdevicemgr.model

/**
 * 扫码接受分享的结果; the devices then show in the receiver's device list
 */
class ScanBindByShareQrcodeRsp
