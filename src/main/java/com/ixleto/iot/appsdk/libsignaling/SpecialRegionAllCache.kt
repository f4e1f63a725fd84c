/*
 * Gives RegionAllCache a fetch that calls the special gateway's authenticated region-list endpoint
 * and parses the reply as RegionAllRsp.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.SpecialGatewayAPIUtil
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp

internal class SpecialRegionAllCache: RegionAllCache() {
    private val tag = this::class.java.simpleName

    override fun getNewTag(): String = tag

    suspend override fun doRequest(params: Map<*, *>): IoTResponse? {
        // Returns only the response part of the request result, which may be null.
        return SpecialGatewayAPIUtil.authRequest("/client/region/all", params, RegionAllRsp::class.java).response
    }

}
