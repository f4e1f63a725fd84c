/*
 * Carries one integer type, zero by default, compared by identity.
 */
package com.talmerex.robrtc.event

class ChangeLoginPageEvent(
    val type: Int = 0
)
