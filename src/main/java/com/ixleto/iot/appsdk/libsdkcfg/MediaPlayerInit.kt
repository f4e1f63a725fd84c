/*
 * Drives the optional player and RTC libraries through reflection, so this module runs whether or
 * not they are packaged. Every lookup or invoke failure, whether an Exception such as
 * ClassNotFoundException or an Error such as NoClassDefFoundError, is logged as a warning and
 * swallowed. init is one-shot: it loads the native player libraries first and then writes the two
 * log switches into the player's static config fields. initStunServer is a separate entry point
 * with no guard.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

internal object MediaPlayerInit {
    private val logTag: String = MediaPlayerInit::class.java.simpleName

    private fun initConstants(enableMediaPlayerLog: Boolean, enableRtcPlayerLog: Boolean) {
        try {
            //direct access PlayerConfigConstants need import libplayer SDK jar
            val playerConfigConstants =
                Class.forName("com.ixleto.iot.appsdk.libplayer.constants.PlayerConfigConstants")
            val rtcPlayerField = playerConfigConstants.getDeclaredField("ENABLE_RTC_PLAYER_LOG")
            rtcPlayerField.isAccessible = true
            // Indexing with a null receiver sets a static field; isAccessible lets this work even
            // if the field is not public.
            rtcPlayerField[null] = enableRtcPlayerLog
            val mediaPlayerField =
                playerConfigConstants.getDeclaredField("ENABLE_MEDIA_PLAYER_LOG")
            mediaPlayerField.isAccessible = true
            mediaPlayerField[null] = enableMediaPlayerLog
        } catch (e: Exception) {
            IoTLogger.w(logTag, "not found PlayerConfigConstants Exception", e)
        } catch (e: Error) {
            IoTLogger.w(logTag, "not found PlayerConfigConstants Error", e)
        }
    }
    private fun loadPlayerLibraries() {
        try {
            //direct access IoTMediaPlayer need import libplayer SDK jar
            val iotMediaPlayerClass = Class.forName("com.ixleto.iot.appsdk.libplayer.IoTMediaPlayer")
            val method = iotMediaPlayerClass.getMethod("loadPlayerLibraries")
            // loadPlayerLibraries is invoked as a static method, so the receiver passed here is
            // ignored.
            method.invoke(iotMediaPlayerClass)
        } catch (e: Exception) {
            IoTLogger.w(logTag, "not found libplayer.IoTMediaPlayer Exception", e)
        } catch (e: Error) {
            IoTLogger.w(logTag, "not found libplayer.IoTMediaPlayer Error", e)
        }
    }

    @JvmStatic
    fun initStunServer(stun: String) {
        try {
            //direct access POLARISRtStreamChanModule need import rtc SDK jar
            val iotMediaPlayerClass =
                Class.forName("org.webrtc.rtcx.polarisrtcsdk.POLARISRtStreamChanModule")
            val method = iotMediaPlayerClass.getMethod("initialize", String::class.java)
            // Passes the STUN string to the static initialize(String); a missing RTC library only
            // produces a warning.
            method.invoke(iotMediaPlayerClass, stun)
        } catch (e: Exception) {
            IoTLogger.w(logTag, "not found polarisrtcsdk.POLARISRtStreamChanModule Exception", e)
        } catch (e: Error) {
            IoTLogger.w(logTag, "not found polarisrtcsdk.POLARISRtStreamChanModule Error", e)
        }
    }


    /**
     * Set before any work, so a failed load is not retried; uninit never resets it.
     */
    private var initialized = false
    fun init(
        context: Application,
        enableMediaPlayerLog: Boolean,
        enableRtcPlayerLog: Boolean
    ) {
        if (initialized) {
            return
        }
        val start = System.currentTimeMillis()
        initialized = true
        IoTLogger.i(
            logTag,
            "init enableMediaPlayerLog=$enableMediaPlayerLog enableRtcPlayerLog=$enableRtcPlayerLog"
        )
        //Player SDK 加载库
        loadPlayerLibraries()
        //Player SDK 初始化常量
        initConstants(enableMediaPlayerLog, enableRtcPlayerLog)
        // Logs the elapsed wall-clock time in milliseconds for the load plus the constants step.
        IoTLogger.i(logTag, "init take " + (System.currentTimeMillis() - start) + "ms")
    }

    fun uninit() {
    }
}
