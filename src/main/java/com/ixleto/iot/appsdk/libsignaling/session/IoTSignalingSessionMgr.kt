/*
 * Ties cloud signaling channels to account sessions on two platforms, common and special. init
 * registers login and logout listeners on IoTDispatcher for each platform type the config center
 * supports. It also registers a network callback that resets active channels when an
 * internet-capable network appears. A login event starts a background region fetch, releases any
 * existing channels, initializes and connects new ones, and marks that platform active; logout
 * releases them and clears the flag. Each platform's active flag and channels change only under
 * that platform's own lock, so login, logout, reset and uninit for one platform run one at a time.
 */
package com.ixleto.iot.appsdk.libsignaling.session

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.ixleto.iot.appsdk.libcommon.config.IoTCfgCenter
import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter.EventCallback
import com.ixleto.iot.appsdk.libcommon.dispatch.IoTDispatcher
import com.ixleto.iot.appsdk.libcommon.enums.CloudPlatformTypeEnum
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libsignaling.MsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.RegionManager
import com.ixleto.iot.appsdk.libsignaling.SpecialDeviceNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.SpecialRegionManager
import com.ixleto.iot.appsdk.libsignaling.UserMsgNotificationMgr
import com.ixleto.iot.appsdk.libsignaling.enums.ResetSignalCodeEnum
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingDeviceMgr
import com.ixleto.iot.appsdk.libsignaling.signaling.SignalingUserChannel
import com.ixleto.iot.appsdk.libsignaling.signaling.SpecialSignalingDeviceMgr

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 管理通用IoT与专项IoT的云信令会话：监听登录/登出事件，建立、断开和重置信令通道
 */
@SuppressLint("MissingPermission")
object IoTSignalingSessionMgr {

    /**
     * 标记[IoTSignalingSessionMgr.init]是否已经初始化过
     */
    @Volatile
    private var initialized = false

    /**
     * 标记通用iot云信令是否初始化过
     */
    @Volatile
    private var commonSignalingActive = false

    /**
     * 标记专项云信令是否初始化过
     */
    @Volatile
    private var specialSignalingActive = false

    /**
     * 手机唯一识别码
     */
    private var mobileUniqueId: String? = null
    /**
     * These hold the registration made by init so that a later init or uninit can unregister the
     * same callback; both are null before init and after uninit.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val logTag = IoTSignalingSessionMgr::class.java.simpleName

    /**
     * 用于[commonSignalingActive]和[specialSignalingActive]的多线程下线程同步
     */
    private val commonLock = Any()
    /**
     * A separate lock for the special platform, so common and special login, logout and reset
     * never wait on each other.
     */
    private val specialLock = Any()

    /**
     * 记录本次IoTApp生命周期中 最近一次通用账号登陆时间。 用于避免 通用登录回调事件重复触发的幂等处理
     */
    @Volatile
    private var lastLoginTimeMillis: Long = 0

    /**
     * 记录本次IoTApp生命周期中 最近一次专项账号登陆时间。 用于避免 专项登录回调事件重复触发的幂等处理
     */
    @Volatile
    private var lastSpecialLoginTimeMillis: Long = 0

    /**
     * 监听通用IoT登录回调
     */
    private val onLoginSuccessListener: EventCallback = object : EventCallback {
        override fun onEvent(vararg args: Any?) {
            synchronized(commonLock) {
                // 重复登录回调 幂等处理
                val now = System.currentTimeMillis()
                // Example: events at 10_000 ms and 10_300 ms differ by 300, so the second is
                // dropped; one at 10_600 ms passes. The first login always passes because the
                // field starts at 0.
                if (now - lastLoginTimeMillis < 500L) {
                    return
                }
                lastLoginTimeMillis = now
                // The region fetch is not awaited, so the channel setup below can finish before
                // regions arrive.
                GlobalScope.launch(Dispatchers.IO) {
                    RegionManager.getAllRegion()
                }

                // 注意顺序 先断开 再初始化
                disconnect()
                initSignaling()

                MsgNotificationMgr.startObserve()
                UserMsgNotificationMgr.startObserve()
                // Set last, after channels connect and observers start; resetSignaling takes the
                // same lock, so it never sees the flag true without channels.
                commonSignalingActive = true
            }
        }
    }

    /**
     * 监听专项IoT登录回调
     */
    private val onSpecialLoginSuccessListener: EventCallback = object : EventCallback {
        override fun onEvent(vararg args: Any?) {
            synchronized(specialLock) {
                // 重复登录回调 幂等处理
                val now = System.currentTimeMillis()
                // Tracked apart from the common login time, so a common and a special login close
                // together are both handled.
                if (now - lastSpecialLoginTimeMillis < 500L) {
                    return
                }
                lastSpecialLoginTimeMillis = now
                GlobalScope.launch(Dispatchers.IO) {
                    SpecialRegionManager.getAllRegion()
                }

                // 注意顺序 先断开 再初始化
                disconnectSpecial()
                initSpecialSignaling()

                SpecialDeviceNotificationMgr.startObserve()
                specialSignalingActive = true
            }
        }
    }

    /**
     * 监听通用IoT登出回调
     */
    private val onLogoutListener: EventCallback = object : EventCallback {
        override fun onEvent(vararg args: Any?) {
            // Cleared before taking the lock, so the first login event after a logout is never
            // dropped by the 500 ms check.
            lastLoginTimeMillis = 0
            synchronized(commonLock) {
                // Notification subscriptions are dropped before the channels they use are
                // released.
                MsgNotificationMgr.unsubscribeAll()
                UserMsgNotificationMgr.unsubscribeAll()

                disconnect()
                commonSignalingActive = false
            }
        }
    }

    /**
     * 监听专项IoT登出回调
     */
    private val onSpecialLogoutListener: EventCallback = object : EventCallback {
        override fun onEvent(vararg args: Any?) {
            lastSpecialLoginTimeMillis = 0
            synchronized(specialLock) {
                disconnectSpecial()
                specialSignalingActive = false
            }
        }
    }

    /**
     * Callers hold commonLock, which keeps the release from interleaving with setup or reset.
     */
    private fun disconnect() {
        SignalingUserChannel.release()
        SignalingDeviceMgr.release()
    }

    private fun disconnectSpecial() {
        SpecialSignalingDeviceMgr.release()
    }

    /**
     * 为通用IoT登录成功后的云信令通道初始化
     */
    private fun initSignaling() {
        // 初始化 通用设备云信令协议
        val appId = IoTCfgCenter.appKey ?: ""

        // apply returns its receiver, so connect runs on the same object right after init. A null
        // app key becomes an empty string, and the device id comes from the one read in init.
        SignalingUserChannel.apply {
            init(appId, mobileUniqueId)
        }.connect(appId)

        SignalingDeviceMgr.apply {
            init(appId, mobileUniqueId)
        }.connect(appId)
    }

    /**
     * 为专项IoT登录成功后的云信令通道初始化
     */
    private fun initSpecialSignaling() {
        // 初始化专项IoT登录成功后的云信令通道初始化
        val appId = IoTCfgCenter.specialAppKey ?: ""

        // 初始化专项设备云信令协议
        SpecialSignalingDeviceMgr.apply {
            // Same init-then-connect order as the common channels, using the special app key.
            init(appId, mobileUniqueId)
        }.connect(appId)
    }

    /**
     * Only the first call takes effect until uninit clears the initialized flag.
     */
    fun init(context: Context) {
        if (initialized) {
            return
        }
        val t0 = System.currentTimeMillis()
        initialized = true

        val tag = logTag
        IoTLogger.d(tag, "" +
                "init method enter")

        // Read once here and passed to every later channel init, so IoTCfgCenter must already hold
        // it when init runs.
        mobileUniqueId = IoTCfgCenter.mobileUniqueId

        // 注册 安卓 网络切换 回调
        networkCallback?.let { callback ->
            connectivityManager?.unregisterNetworkCallback(callback)
        }
        networkCallback = null
        connectivityManager = null
        // The system calls onAvailable on its own thread; resetSignaling only acts on platforms
        // currently marked active, so a network event before login does nothing.
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // 网络可用时重置信令
            override fun onAvailable(network: Network) {
                resetSignaling()
            }
        }
        // Both fields were cleared just above, so this branch runs: the service is fetched from
        // the application context and the callback is registered for networks with internet
        // capability. If the cast yields null, nothing is registered.
        connectivityManager = if (connectivityManager == null) {
            connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val builder: NetworkRequest.Builder = NetworkRequest.Builder()
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager?.registerNetworkCallback(builder.build(), networkCallback!!)
            connectivityManager
        } else null

        // Removing these listeners first, together with the has() checks below, keeps any of them
        // from being registered twice across repeated calls.
        IoTDispatcher.off("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)
        IoTDispatcher.off("EVENT_USER_LOGOUT", onLogoutListener)
        IoTDispatcher.off("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)
        // Listeners are added only for supported platform types; for an unsupported type, login
        // and logout events go unheard and its channels never open.
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)) {
            IoTLogger.d(tag, "" +
                    "registerListener COMMON ")
            if (!IoTDispatcher.has("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)) {
                IoTDispatcher.on("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)
            }

            if (!IoTDispatcher.has("EVENT_USER_LOGOUT", onLogoutListener)) {
                IoTDispatcher.on("EVENT_USER_LOGOUT", onLogoutListener)
            }
        }
        if (IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.SPECIAL)) {
            IoTLogger.d(tag, "" +
                    "registerListener SPECIAL ")
            if (!IoTDispatcher.has("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)) {
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)
            }

            if (!IoTDispatcher.has("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)) {
                IoTDispatcher.on("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)
            }
        }

        val cost = System.currentTimeMillis() - t0
        IoTLogger.i(tag, "init take ${cost}ms")
    }

    /**
     * Removes all four listeners and the network callback, then releases both platforms' channels.
     */
    fun uninit() {
        IoTLogger.d(logTag, "uninit")

        IoTDispatcher.off("EVENT_USER_LOGIN_SUCCESS", onLoginSuccessListener)
        IoTDispatcher.off("EVENT_USER_LOGOUT", onLogoutListener)
        IoTDispatcher.off("EVENT_SPECIAL_USER_LOGIN_SUCCESS", onSpecialLoginSuccessListener)
        IoTDispatcher.off("EVENT_SPECIAL_USER_LOGOUT", onSpecialLogoutListener)

        networkCallback?.let { callback ->
            connectivityManager?.unregisterNetworkCallback(callback)
        }
        networkCallback = null
        connectivityManager = null

        // Taken under the lock so the release cannot interleave with a login handler that is
        // partway through setting up channels.
        synchronized(commonLock) {
            SignalingUserChannel.release()
            SignalingDeviceMgr.release()
            commonSignalingActive = false
        }

        synchronized(specialLock) {
            SpecialSignalingDeviceMgr.release()
            specialSignalingActive = false
        }
        // Cleared last, which allows init to run again.
        initialized = false
    }

    /**
     * 当前App手机网络环境发生变化（如切换到某无线路由器网络等） 时  应调用此方法通知SDK 重置信令
     */
    @JvmStatic
    fun resetSignaling() {
        // App手机网络环境发生变化 时，需要重置所有正在使用的云信令通道
        synchronized(commonLock) {
            // This resets only channels opened by a login and not yet released, and only while the
            // platform is still supported. For example, after logout the flag is false and a
            // network change leaves the channels alone.
            if (commonSignalingActive && IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.COMMON)) {
                SignalingUserChannel.reset(ResetSignalCodeEnum.NETWORK_CHANGE)
                SignalingDeviceMgr.reset(ResetSignalCodeEnum.NETWORK_CHANGE)
            }
        }
        synchronized(specialLock) {
            if (specialSignalingActive && IoTCfgCenter.supportCloudPlatformType(CloudPlatformTypeEnum.SPECIAL)) {
                SpecialSignalingDeviceMgr.reset(ResetSignalCodeEnum.NETWORK_CHANGE)
            }
        }
    }
}
