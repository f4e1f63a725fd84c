package com.ixleto.iot.appsdk.libsdkcfg

/**
 * Platform environments with their data-centre address, used when the app gives none.
 * The hosts are placeholders (the .example domain); an app points the SDK at its cloud through
 * AppKeyConfig.dataCenterDomain.
 */
enum class PlatformEvnEnum(val protocol: String, val domainChina: String, val domainAbroad: String) {
    PROD("https", "datacenter-cn.example", "datacenter-intl.example"),
}
