/*
 * Works out which server region a device should use, trying an explicitly named region first, then
 * the device's region history, then a live query of its current region. Subclasses supply the two
 * response caches and a log tag; the all-regions list and the history go through those caches,
 * while the current-region query calls the gateway directly. getCurrentRegion chains the other
 * methods in that order. getRegionListByTime always fetches the last 180 days of history and then
 * clips matching entries to the caller's time window.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libapiclient.RequestSampleCache
import com.ixleto.iot.appsdk.libapiclient.callback.IoTResponse
import com.ixleto.iot.appsdk.libapiclient.utils.GatewayAPIUtil
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.model.DeviceRegionInfo
import com.ixleto.iot.appsdk.libsignaling.model.RegionAllRsp
import com.ixleto.iot.appsdk.libsignaling.model.RegionCurrentReq
import com.ixleto.iot.appsdk.libsignaling.model.RegionHistoryRsp
import com.ixleto.iot.appsdk.libsignaling.model.RegionInfo

abstract class BaseRegionManager {

	/**
	 * Each subclass provides its own cache instances, so caching behaviour is decided by the
	 * subclass.
	 */
	abstract fun getMRegionHistoryCache(): RequestSampleCache<IoTResponse>
	abstract fun getMRegionAllCache(): RequestSampleCache<IoTResponse>
	abstract fun getLogTag(): String

	/**
	 * 拉取所有的域
	 */
	suspend fun getAllRegion(forceRefresh: Boolean = false): List<RegionInfo>? {
		val map = mapOf(
			"serviceNameList" to listOf("gateway", "mqtt")
		)
		// The cache may answer from a stored response unless forceRefresh is true; the result is
		// null if there is no response or its data is not a RegionAllRsp.
		return (getMRegionAllCache().request(map, forceRefresh)?.data as? RegionAllRsp)?.regionList
	}

	suspend fun getCurrentRegion(iotId: String?, specRegion: String?): RegionInfo? {
		var regionList: List<RegionInfo>? =
			if (specRegion.isNullOrEmpty()) null else getTargetRegion(specRegion)
		if (regionList.isNullOrEmpty()) {
			// Passing -1 as the start time makes the history lookup return only its first entry.
			regionList = getRegionListByTime(iotId, -1L)
		}
		// Falls back to a direct gateway query only when neither the named region nor the history
		// produced a list.
		return regionList?.first() ?: getDeviceCurrentRegion(iotId)
	}

	/**
	 * 查询设备当前所在域
	 */
	suspend fun getDeviceCurrentRegion(iotId: String?): RegionInfo? {
		val body = RegionCurrentReq(iotId, listOf("gateway", "mqtt"))
		return GatewayAPIUtil.authRequest("/client/thing/region/current", body, RegionInfo::class.java)
			.response
			?.data as? RegionInfo
	}

	/**
	 * [iotId]设备id
	 * [startTime] 历史记录查询开始时间，单位毫秒
	 * 拉取域历史 ,取的数据为最近半年，且上下界为超过[startTime]前后最近的域
	 *
	 */
	suspend fun getRegionListByTime(iotId: String?, startTime: Long): List<DeviceRegionInfo>? {
		// 默认使用startTime作为结束时间
		return getRegionListByTime(iotId, startTime, startTime)
	}

	/**
	 * [iotId]设备id
	 * [startTime] 历史记录查询开始时间，单位毫秒
	 * [endTime] 历史记录查询结束时间，单位毫秒
	 * 拉取域历史 ,取的数据为最近半年，且上下界为超过[startTime]-[endTime]前后最近的域
	 *
	 */
	suspend fun getRegionListByTime(
		iotId: String?,
		startTime: Long,
		endTime: Long
	): List<DeviceRegionInfo>? {
		// A reversed window gives null, which callers treat the same as having no history.
		if (startTime > endTime) {
			IoTLogger.e(
				getLogTag(),
				"getRegionListByTime, input start end time illegal, start=[$startTime], end=[$endTime]"
			)
			return null
		}
		val end = System.currentTimeMillis()
		// The lookback is 180 days, i.e. 86,400,000 ms per day × 180 = 15,552,000,000 ms; the
		// 1000L literal keeps the product in Long range.
		val start = end - 1000L * 60L * 60L * 24L * 180L // 半年之前
		val historyList = getRegionHistoryList(iotId, start, end)
			?.filter { it.gatewayHost != null }
		if (historyList.isNullOrEmpty()) {
			IoTLogger.e(getLogTag(), "getRegionListByTime, region list is null")
			return null
		}
		// 筛选range
		val now = System.currentTimeMillis()
		val resultList = mutableListOf<DeviceRegionInfo>()
		val targetStartTime = startTime
		// An end time in the future is clamped to now, so open-ended entries can still overlap it.
		val targetEndTime = if (endTime > now) now else endTime
		if (startTime == -1L) {
			// 开始时间为 -1 时只取第一条记录
			resultList.add(historyList.first().copy(startTime = startTime, endTime = targetEndTime))
			return resultList
		}
		// 查找符合逻辑的区间
		historyList.forEach { data ->
			val infoStart = data.startTime
			// An entry with no end time is treated as still active until now.
			val infoEnd = data.endTime ?: now
			// Keeps any entry overlapping the target window; e.g. window 100..200 and entry
			// 50..150 match through the start-time test and are trimmed to 100..150 below.
			if ((infoStart <= targetEndTime && targetEndTime <= infoEnd) || // 结束时间区间包裹
				(infoStart <= targetStartTime && targetStartTime <= infoEnd) || // 开始时间区间包裹
				(targetStartTime <= infoStart && infoStart <= targetEndTime) || // 区间包裹
				((targetStartTime..targetEndTime).contains(infoEnd)) // 区间包裹
			) {
				// The copy is edited, not the fetched entry, so the objects in the history list
				// stay unchanged.
				val info = data.copy(endTime = infoEnd)
				// 将区间裁剪到目标范围内
				if (info.startTime < targetStartTime) {
					info.startTime = targetStartTime
				}
				// endTime is non-null here because the copy set it from infoEnd.
				if (info.endTime!! > targetEndTime) {
					info.endTime = targetEndTime
				}
				resultList.add(info)
			}
		}
		IoTLogger.d(getLogTag(), "getRegionListByTime, resultList=$resultList")
		return resultList
	}

	/**
	 * [iotId]设备id
	 * [startTime] 历史记录查询开始时间，单位毫秒
	 * [endTime] 历史记录查询结束时间，单位毫秒
	 * 拉取域历史
	 *
	 */
	suspend fun getRegionHistoryList(
		iotId: String?,
		startTime: Long,
		endTime: Long
	): List<DeviceRegionInfo>? {
		val map = mapOf(
			"iotId" to iotId,
			"beginTime" to startTime,
			"endTime" to endTime,
			"serviceNameList" to listOf("gateway"),
			"origin" to null
		)
		val response = getMRegionHistoryCache().request(map)
		if (response == null) {
			IoTLogger.e(getLogTag(), "getRegionList, region list is null")
			return null
		}
		val regionList = (response.data as? RegionHistoryRsp)?.regionList
		// An empty list is turned into null, so callers see either null or a non-empty list.
		if (regionList.isNullOrEmpty()) {
			IoTLogger.w(getLogTag(), "empty region list")
			return null
		}
		return regionList
	}

	/**
	 * 查找目标域里的gateway链接
	 * */
	suspend fun getTargetRegion(targetRegion: String?): List<RegionInfo>? {
		var regionList = getAllRegion()?.filter { it.region == targetRegion }
		if (regionList.isNullOrEmpty()) {
			// A forced refresh is tried only when the possibly cached list has no entry for the
			// region.
			regionList = getAllRegion(true)?.filter { it.region == targetRegion }
		}
		return regionList?.filter { it.gatewayHost != null }
	}

}
