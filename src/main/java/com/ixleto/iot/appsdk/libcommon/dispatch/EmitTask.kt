package com.ixleto.iot.appsdk.libcommon.dispatch

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the coroutine body that delivers an event with the given arguments
 * to the subscription's callback.
 */
internal fun emitTask(
    subscription: EventEmitter.Subscription,
    args: Array<Any?>
): suspend CoroutineScope.() -> Unit = {
    subscription.callback.onEvent(*args)
}
