/*
 * Merges player control, player and RTC player interfaces into one type.
 */
package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libplayer.rtc.IoTRtcPlayerInterface

interface IoTPlayerCtrl : IoTPlayerCtrlInterface, IoTPlayerInterface, IoTRtcPlayerInterface {
}
