/*
 * Exposes static entry points for reading and writing a device's entity attributes. Each entry
 * point delegates unchanged to one shared DeviceEntityMgrBase, which is built on first use from
 * GatewayAPIUtil, IoTServerAPI.ThingModel and the tag "DeviceEntityMgr".
 */
package com.ixleto.iot.appsdk.libuserdevicemgr

import com.alibaba.fastjson.JSONObject
import com.ixleto.iot.appsdk.libapiclient.callback.IoTCallback
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.constants.IoTServerAPI
import com.ixleto.iot.appsdk.libcommon.hook.OnResultListener
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityDimensionEnum
import com.ixleto.iot.appsdk.libuserdevicemgr.enums.DeviceEntityEnum
import kotlin.jvm.JvmStatic

object DeviceEntityMgr {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls share a single base
     * instance.
     */
    private val baseLazy = lazy {
        createBase()
    }

    private fun getBase(): DeviceEntityMgrBase {
        return baseLazy.value
    }

    private fun createBase(): DeviceEntityMgrBase {
        return DeviceEntityMgrBase(GatewayAPIUtil, IoTServerAPI.ThingModel, "DeviceEntityMgr");
    }

    /**
     * 获取设备实体信息 -- 全部信息
     */
    @JvmStatic
    fun getDeviceEntities(iotId: String, listener: OnResultListener<JSONObject>?) {
        // The unchecked cast only makes the listener's type argument nullable to match the base.
        // Generics are erased, so nothing is checked at runtime.
        getBase().getDeviceEntities(iotId, listener as OnResultListener<JSONObject?>?)
    }

    /**
     * 获取设备实体信息 -- 按维度查询信息
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String,
        entityType: DeviceEntityDimensionEnum,
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        // Passes the dimension and the attribute id list through to the base, with the same
        // nullable-listener cast.
        getBase().getDeviceEntities(iotId, entityType, attributeIdList, listener as OnResultListener<JSONObject?>?)
    }

    /**
     * 获取设备实体信息 -- 按属性id查询信息
     */
    @JvmStatic
    fun getDeviceEntities(
        iotId: String,
        attributeIdList: List<Int>,
        listener: OnResultListener<JSONObject>?
    ) {
        // Queries by attribute ids alone, with no dimension.
        getBase().getDeviceEntities(iotId, attributeIdList, listener as OnResultListener<JSONObject?>?)
    }

    /**
     * 获取设备实体信息方法,可传入自定义属性
     *
     */
    @JvmStatic
    fun getDeviceEntity(
        iotId: String,
        entityId: Int,
        listener: OnResultListener<String>
    ) {
        // Looks up one entity by its numeric id. Unlike the bulk getters, the listener here is
        // non-null.
        getBase().getDeviceEntity(iotId, entityId, listener as OnResultListener<String?>)
    }

    /**
     * 获取设备实体信息方法,可传入自定义属性
     *
     */
    @JvmStatic
    fun getDeviceEntity(
        iotId: String,
        entityEnum: DeviceEntityEnum,
        listener: OnResultListener<String>
    ) {
        // Same single-entity lookup, keyed by a DeviceEntityEnum instead of a raw id.
        getBase().getDeviceEntity(iotId, entityEnum, listener as OnResultListener<String?>)
    }

    /**
     * 设置设备实体信息方法,可传入自定义属性
     *
     * @param iotId           设备id
     * @param attributeMap    自定义属性集合
     * @param ioTCallback   异步获取结果
     */
    @JvmStatic
    fun setDeviceEntities(
        iotId: String,
        attributeMap: Map<DeviceEntityEnum, String>,
        ioTCallback: IoTCallback?
    ) {
        // Writes several attributes in one delegated call, and the callback may be null.
        getBase().setDeviceEntities(iotId, attributeMap, ioTCallback)
    }

    /**
     * 设置设备实体信息方法,可传入自定义属性
     *
     * @param iotId           设备id
     * @param entityId           属性id
     * @param value           属性值
     * @param ioTCallback   异步获取结果
     */
    @JvmStatic
    fun setDeviceEntity(iotId: String, entityId: Int, value: String, ioTCallback: IoTCallback?) {
        // Writes one attribute identified by its raw numeric id.
        getBase().setDeviceEntity(iotId, entityId, value, ioTCallback)
    }

    /**
     * 设置设备实体信息方法,可传入自定义属性
     *
     * @param iotId           设备id
     * @param entityEnum           属性
     * @param value           属性值
     * @param ioTCallback   异步获取结果
     */
    @JvmStatic
    fun setDeviceEntity(
        iotId: String,
        entityEnum: DeviceEntityEnum,
        value: String,
        ioTCallback: IoTCallback?
    ) {
        // Writes one attribute identified by a DeviceEntityEnum.
        getBase().setDeviceEntity(iotId, entityEnum, value, ioTCallback)
    }
}
