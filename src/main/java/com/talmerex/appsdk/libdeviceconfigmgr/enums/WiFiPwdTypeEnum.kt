package com.talmerex.appsdk.libdeviceconfigmgr.enums

/**
 * 入网中的wifi类型
 */
enum class WiFiPwdTypeEnum(val value: Int) {
    /**
     * Visible (-1) is the only code outside the 0 to 4 range.
     */
    Visible(-1), // 明文展示
    Open(0), // Open表示开放网络 无需输入密码
    WPA(1), // 支持WPA-PSK和WPA加密算法
    WPA2(2), // 支持使用WPA2-PSK加密算法的无线连接
    WEP(3), // WEP用于表示使用WEP加密算法的无线连接
    WPA_WPA2(4), // 支持WPA和WPA2加密算法共存的无线连接
}
