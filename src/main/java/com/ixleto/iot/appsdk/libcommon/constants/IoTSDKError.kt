/*
 * Carries an integer code alongside the exception message. Every constructor chains to one that
 * stores the code, and the code falls back to -1 when none can be taken from its input.
 */
package com.ixleto.iot.appsdk.libcommon.constants

import com.ixleto.iot.appsdk.libcommon.enums.ErrorCode

/**
 * SDK 错误：code 为 ErrorCode 或服务端返回的错误码，message 为说明。
 */
class IoTSDKError : Exception {
    val code: Int

    /**
     * Without arguments, the code is -1 and the message is null.
     */
    constructor() : this(-1, null)

    constructor(errorCode: ErrorCode) : this(errorCode.code, errorCode.name)

    /**
     * A null message falls back to the enum constant's name. For example, a null message with an
     * ErrorCode named X gives the message "X".
     */
    constructor(errorCode: ErrorCode, message: String?) : this(errorCode.code, message ?: errorCode.name)

    /**
     * JvmOverloads also gives Java callers a constructor that takes only the code.
     */
    @JvmOverloads
    constructor(code: Int, message: String? = null) : super(message) {
        this.code = code
    }

    constructor(code: Int, message: String?, cause: Throwable?) : super(message, cause) {
        this.code = code
    }

    constructor(cause: Throwable) : super(cause.message, cause) {
        // Wrapping another IoTSDKError keeps its code, so wrapping one with code -10003 still has
        // code -10003. Any other cause gives -1.
        this.code = (cause as? IoTSDKError)?.code ?: -1
    }

    override fun toString(): String {
        return "IoTSDKError(code=$code, message=$message)"
    }

    companion object {
        const val REQUEST_FAILED_ERROR = -10003
    }
}
