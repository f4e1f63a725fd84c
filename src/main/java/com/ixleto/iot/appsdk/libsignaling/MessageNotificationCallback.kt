/*
 * Adapts an event-emitter callback into a typed message handler, delivering each event's first
 * argument as a NotificationMessage.
 */
package com.ixleto.iot.appsdk.libsignaling

import com.ixleto.iot.appsdk.libcommon.dispatch.EventEmitter
import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager

abstract class MessageNotificationCallback : EventEmitter.EventCallback {

	/**
	 * Captured once at construction, so where messages are delivered depends on the thread that
	 * created the callback.
	 */
	private val isMainThread = ThreadManager.isMainThread()

	override fun onEvent(vararg args: Any?) {
		if (!isMainThread) {
			// The first event argument must be a NotificationMessage; any other type makes this
			// cast throw.
			onMessage(args[0] as NotificationMessage)
			return
		}
		// Callbacks created on the main thread always receive messages posted to the UI thread.
		ThreadManager.runOnUiThread {
			onMessage(args[0] as NotificationMessage)
		}
	}

	abstract fun onMessage(message: NotificationMessage)

}

/**
 * Builds the callback from a lambda, the form MainActivity uses.
 */
fun MessageNotificationCallback(onMessage: (NotificationMessage) -> Unit): MessageNotificationCallback =
	object : MessageNotificationCallback() {
		override fun onMessage(message: NotificationMessage) = onMessage(message)
	}
