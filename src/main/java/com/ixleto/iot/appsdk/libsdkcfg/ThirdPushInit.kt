/*
 * Bridges to an optional push library through reflection, so the SDK runs without it. init
 * attempts the library's static init(Application) at most once, and registerRefresh forwards to
 * registerRefresh(Application) only after init has been called. Any Exception or Error is logged
 * with its message only and ignored.
 */
package com.ixleto.iot.appsdk.libsdkcfg

import android.app.Application

import com.ixleto.iot.appsdk.libcommon.log.IoTLogger

object ThirdPushInit {

    @Volatile
    private var initialized = false
    fun init(context: Application) {

        if (initialized) {
            return
        }
        // Raised before the attempt, so a missing library is not looked up again and
        // registerRefresh still tries afterwards.
        initialized = true
        try {
            //direct access ThirdPushRegister need import POLARISThirdPush SDK jar
            val pushRegisterClass = Class.forName("com.ixleto.iot.appsdk.libpush.ThirdPushRegister")
            val initMethod =
                pushRegisterClass.getDeclaredMethod("init", Application::class.java)
            // A static method, so the class object passed as receiver is ignored.
            initMethod.invoke(pushRegisterClass, context)
        } catch (e: Exception) {
            IoTLogger.w("ThirdPushInit", "Exception:not found libpush.ThirdPushRegister init "+e.message+", ignore")
        } catch (e: Error) {
            IoTLogger.w("ThirdPushInit", "Error:not found libpush.ThirdPushRegister init "+e.message+", ignore")
        }
    }

    fun registerRefresh(context: Application) {
        // Before init has been called this does nothing, with no log.
        if (initialized) {
            try {
                //direct access ThirdPushRegister need import POLARISThirdPush SDK jar
                val pushRegisterClass = Class.forName("com.ixleto.iot.appsdk.libpush.ThirdPushRegister")
                val registerRefreshMethod = pushRegisterClass.getDeclaredMethod("registerRefresh", Application::class.java)
                registerRefreshMethod.invoke(pushRegisterClass, context)
            } catch (e: Exception) {
                IoTLogger.w("ThirdPushInit", "Exception:not found libpush.ThirdPushRegister register "+e.message+", ignore")
            } catch (e: Error) {
                IoTLogger.w("ThirdPushInit", "Error:not found libpush.ThirdPushRegister register "+e.message+", ignore")
            }
        }

    }
}
