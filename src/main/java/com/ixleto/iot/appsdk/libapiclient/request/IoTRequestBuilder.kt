/*
 * Collects request settings through chainable setters and passes them all to the internal
 * IoTRequest constructor on build(). Unset fields default to HTTPS, no auth, no timeout, null host
 * and path, and an empty parameter map.
 */
package com.ixleto.iot.appsdk.libapiclient.request

import com.ixleto.iot.appsdk.libapiclient.enums.APIAuthType
import com.ixleto.iot.appsdk.libapiclient.enums.Scheme

class IoTRequestBuilder {
    private var scheme: Scheme = Scheme.HTTPS
    private var host: String? = null
    private var path: String? = null
    private var apiVersion: String? = null
    private var authType: APIAuthType = APIAuthType.NONE
    /**
     * Stays null unless setTimeout is called. A null here means IoTRequest uses the HTTP client's
     * default timeout.
     */
    private var timeout: Long? = null
    private var params: Map<String, Any> = emptyMap()

    fun setScheme(scheme: Scheme) = apply { this.scheme = scheme }

    fun setHost(host: String?) = apply { this.host = host }

    fun setPath(path: String?) = apply { this.path = path }

    fun setApiVersion(apiVersion: String?) = apply { this.apiVersion = apiVersion }

    fun authType(authType: APIAuthType) = apply { this.authType = authType }

    /**
     * @param timeout 毫秒
     */
    fun setTimeout(timeout: Long) = apply { this.timeout = timeout }

    fun setParams(params: Map<String, Any>) = apply { this.params = params }

    /**
     * Each call makes a new request with its own id. The constructor copies params into its own
     * map, so a later setParams does not change a request already built.
     */
    fun build(): IoTRequest {
        return IoTRequest(scheme, host, path, apiVersion, authType, timeout, params)
    }
}
