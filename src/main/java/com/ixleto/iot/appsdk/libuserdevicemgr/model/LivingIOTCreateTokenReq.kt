/*
 * Token request listing product keys, device ids and a scene string.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class LivingIOTCreateTokenReq(
    val productKeyList: List<String>,
    val devIdList: List<String>,
    val scene: String
)
