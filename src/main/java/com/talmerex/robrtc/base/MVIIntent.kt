package com.talmerex.robrtc.base

/** Marker for the intent type of an MVI screen. */
interface MVIIntent
