/*
 * Carries a name and head URL, both empty by default, compared by identity.
 */
package com.talmerex.robrtc.event

class ChangeHeadNameEvent(
    val name: String = "",
    val headUrl: String = ""
)
