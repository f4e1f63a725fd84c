/*
 * Describes a text-to-speech request; only text must be supplied, and every other field has a
 * fixed default.
 */
package com.talmerex.robrtc.bean

data class TTS(
    val domain: String = "example",
    val is_interrupted: Boolean = true,
    val priority_level: String = "INTERACTION_L6",
    val text: String,
    val trace_id: String = "test"
)
