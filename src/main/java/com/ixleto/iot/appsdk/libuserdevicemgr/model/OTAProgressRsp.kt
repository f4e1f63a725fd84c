package com.ixleto.iot.appsdk.libuserdevicemgr.model

class OTAProgressRsp
