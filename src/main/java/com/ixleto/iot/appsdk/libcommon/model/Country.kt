package com.ixleto.iot.appsdk.libcommon.model

/**
 * 国家/地区，例如 ("86", "ZhongGuoDaLu", "CHN", "中国大陆", "CN")
 */
data class Country(
    var areaCode: String = "",
    var pinyin: String = "",
    var isoCode: String = "",
    var areaName: String = "",
    var domainAbbreviation: String = "",
)
