/*
 * Request body that looks up a product by its productKey.
 */
package com.ixleto.iot.appsdk.libuserdevicemgr.model

class GetByProductKeyReq(val productKey: String)
