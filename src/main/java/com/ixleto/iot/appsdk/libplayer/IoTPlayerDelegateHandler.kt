/*
 * Builds a dynamic proxy for IoTPlayerCtrl whose calls go to an IoTPlayerCtrlImpl, or to that
 * impl's iotMediaPlayer when the impl has no public method with the same signature. Every call
 * except initRenderView runs on one worker thread while the caller waits, up to 1.5 s on the main
 * thread or 3 s otherwise. A timeout cancels the task and drops the worker, so the next call
 * creates a fresh one. Once destroy is called, a volatile flag makes every later call return a
 * type-based default without running anything, and the worker is released after destroy returns.
 * Failures are logged and turned into the same defaults.
 */
package com.ixleto.iot.appsdk.libplayer

import android.content.Context
import com.ixleto.iot.appsdk.libcommon.log.IoTLogger
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager
import com.ixleto.iot.appsdk.libcommon.utils.ThreadSingleExecutor
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerStateEnum
import com.ixleto.iot.appsdk.libplayer.enums.IoTPlayerTypeEnum
import com.ixleto.iot.appsdk.libplayer.enums.VideoDecodeModeEnum
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class IoTPlayerDelegateHandler(context: Context, callback: IoTPlayerCtrlInterface.SurfaceViewInitCallback?) : InvocationHandler {

    companion object {
        private const val TAG = "IoTPlayerDelegateHandler"
        /**
         * Matched by method name alone, so every overload of initRenderView bypasses the worker
         * and its timeout.
         */
        private val PASS_THROUGH_METHODS = arrayOf("initRenderView")
        
        /**
         * 获取播放控制器代理实例
         * @param context 上下文
         * @param callback SurfaceView初始化回调
         * @return 播放控制器代理实例
         */
        fun getController(context: Context, callback: IoTPlayerCtrlInterface.SurfaceViewInitCallback?): IoTPlayerCtrl {
            return Proxy.newProxyInstance(
                IoTPlayerCtrl::class.java.classLoader,
                arrayOf(IoTPlayerCtrl::class.java),
                IoTPlayerDelegateHandler(context, callback)
            ) as IoTPlayerCtrl
        }

        /**
         * 为不同类型返回相应的默认值
         */
        private fun defaultValueFor(c: Class<*>): Serializable? {
            // Supplies the return value whenever a call is skipped or fails. Primitive returns
            // need a non-null value, because a proxy that returns null for a primitive type
            // throws. Void and any type not listed get null.
            return when (c) {
                Int::class.javaPrimitiveType -> -1
                Float::class.javaPrimitiveType -> -1.toFloat()
                Double::class.javaPrimitiveType -> -1.0
                Long::class.javaPrimitiveType -> -1L
                Boolean::class.javaPrimitiveType -> false
                String::class.java -> ""
                IoTPlayerStateEnum::class.java -> IoTPlayerStateEnum.STOPPED
                VideoDecodeModeEnum::class.java -> VideoDecodeModeEnum.HARDWARE
                IoTPlayerTypeEnum::class.java -> IoTPlayerTypeEnum.PLAYER_RTC
                // A new instance is built for each default.
                IoTPlayerParam::class.java -> IoTPlayerParam()
                else -> null
            }
        }

        /**
         * 获取方法签名
         * 用于注册方法和HashMap查询
         */
        fun getMethodSignature(method: Method): String {
            // Builds returnType_name_param… from simple names. For example, boolean
            // setMaxScale(float) becomes "boolean_setMaxScale_float".
            val sb = StringBuilder()
            sb.append(method.returnType.simpleName)
                .append("_")
                .append(method.name)

            // 获取参数签名
            for (clazz in method.parameterTypes) {
                sb.append("_").append(clazz.simpleName)
            }
            return sb.toString()
        }

        private fun invokeMethod(handler: IoTPlayerDelegateHandler, o: Any, method: Method, args: Array<Any>?): Any? {
            try {
                // A null args array means a no-argument method.
                return if (args == null) {
                    method.invoke(o)
                } else {
                    method.invoke(o, *args)
                }
            } catch (e: Exception) {
                IoTLogger.e(TAG, "Error executing method: ", e)
                // Rethrown so the caller of this helper sees the original failure, for example an
                // InvocationTargetException wrapping the target's own exception.
                throw e
            }
        }

        /**
         * 关闭线程包装器，确保资源被正确释放
         */
        private fun shutdownExecutor(executor: ThreadSingleExecutor?) {
            executor?.shutdown()
        }
    }

    /**
     * The only target registered in init; it also provides iotMediaPlayer for calls with no
     * matching signature.
     */
    private val ctrlImpl: IoTPlayerCtrlImpl = IoTPlayerCtrlImpl(context, callback)
    /**
     * Every value is the same ctrlImpl, so the map only tests whether ctrlImpl has a public method
     * with this signature.
     */
    private val methodTargets = ConcurrentHashMap<String, IoTPlayerCtrlImpl>()
    /**
     * Read without the lock on caller threads and inside callRunner; once set to true it is never
     * reset.
     */
    @Volatile
    private var destroyed = false
    /**
     * Null until first use and again after releaseExecutor; replaced only under
     * synchronized(this).
     */
    private var executor: ThreadSingleExecutor? = null

    init {
        // 注册支持的方法
        for (method in IoTPlayerCtrlImpl::class.java.methods) {
            // Java's methods lists public methods, including inherited ones such as toString, so
            // those proxy calls are also routed to ctrlImpl.
            methodTargets[getMethodSignature(method)] = ctrlImpl
        }
        // The player's own retries run on the same worker as the calls.
        ctrlImpl.callRunner = { task ->
            if (!destroyed) currentExecutor().execute(task)
        }
    }

    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
        val methodSignature = getMethodSignature(method)
        // Checked before lookup, so after destroy nothing reaches ctrlImpl or the media player.
        if (destroyed) {
            IoTLogger.w(TAG, "called destroy. method=$methodSignature")
            return defaultValueFor(method.returnType)
        }

        val s = methodTargets[methodSignature]
        try {
            if (s == null) {
                // IoTPlayerCtrlImpl中没有相应方法实现，直接尝试通过IoTMediaPlayer调用
                val iotMediaPlayer = ctrlImpl.iotMediaPlayer
                if (iotMediaPlayer != null) {
                    // The Method comes from IoTPlayerCtrl and is invoked reflectively on the media
                    // player object, still through the worker and its timeout.
                    return invokeOnExecutor(iotMediaPlayer, method, args)
                }
                IoTLogger.e(TAG, "IoTMediaPlayer is null, please check the initialization code, error method=$methodSignature")
                return defaultValueFor(method.returnType)
            }

            // 标记是否调用了destroy
            val isDestroy = method.name == "destroy"
            if (isDestroy) {
                // Set before destroy runs, so calls arriving while it executes already receive
                // defaults.
                destroyed = true
            }

            // 如果是不需要线程的方法名，直接在当前线程执行（跳过线程创建）
            if (PASS_THROUGH_METHODS.contains(method.name)) {
                // Not serialized with worker calls and not bounded by any timeout.
                return invokeMethod(this, s, method, args)
            }

            // 在executor线程中执行方法
            val result = invokeOnExecutor(s, method, args)
            if (isDestroy) {
                // Reached only when destroy returned in time; a timed-out destroy is released in
                // the TimeoutException branch instead.
                releaseExecutor()
            }
            return result
        } catch (error: InvocationTargetException) {
            IoTLogger.e(TAG, "$methodSignature InvocationTargetError:", error)
            error.targetException.printStackTrace()
            return defaultValueFor(method.returnType)
        } catch (error: IllegalAccessException) {
            IoTLogger.e(TAG, "$methodSignature IllegalAccessException occurred: ", error)
            return defaultValueFor(method.returnType)
        } catch (error: NullPointerException) {
            IoTLogger.e(TAG, "$methodSignature NullPointerException occurred: ", error)
            return defaultValueFor(method.returnType)
        } catch (error: TimeoutException) {
            IoTLogger.e(TAG, "$methodSignature TimeoutException occurred: ", error)
            // Drops the possibly stuck worker so the next call starts a new one.
            releaseExecutor()
            return defaultValueFor(method.returnType)
        } catch (error: Throwable) {
            IoTLogger.e(TAG, "$methodSignature invoke error", error)
            return defaultValueFor(method.returnType)
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    private fun invokeOnExecutor(s: Any, method: Method, args: Array<Any>?): Any? {
        val exec = currentExecutor()

        // 使用代理的方式：捕获所有后续参数作为方法传参，在执行线程中执行方法
        val future = exec.execute {
            invokeMethod(this, s, method, args)
        }
        //根据当前线程所在不同的线程类型，分别等待不同的时长
        val timeout = if (ThreadManager.isMainThread()) 1500L else 3000L
        try {
            // A null future yields a null result without waiting.
            return future?.get(timeout, TimeUnit.MILLISECONDS)
        } catch (error: TimeoutException) {
            if (future != null) {
                // Requests interruption so the abandoned task does not keep holding the single
                // worker.
                future.cancel(true)
            }
            throw error
        }
    }

    /** The worker, made if needed; taken under the lock that releaseExecutor also holds. */
    private fun currentExecutor(): ThreadSingleExecutor = synchronized(this) {
        // The nested synchronized in ensureExecutor is re-entrant, since this thread already holds
        // the monitor.
        ensureExecutor()
        executor!!
    }

    private fun ensureExecutor() {
        // The first check skips the lock when a worker exists; the second, under the lock, keeps
        // two threads from each creating one.
        if (executor == null) {
            synchronized(this) {
                if (executor == null) {
                    executor = ThreadSingleExecutor()
                    IoTLogger.i(TAG, "create thread execThread=$executor")
                }
            }
        }
    }

    private fun releaseExecutor() {
        IoTLogger.i(TAG, "release. shutdown thread execThread=$executor")
        if (executor != null) {
            synchronized(this) {
                val e = executor
                if (e != null) {
                    // Cleared under the lock, so the next currentExecutor call creates a new
                    // worker at once.
                    executor = null
                    // Shutdown runs on a separate thread, so the caller, possibly the main thread
                    // after a timeout, does not wait for it.
                    Thread {
                        shutdownExecutor(e)
                    }.start()
                }
            }
        }
    }
}
