package com.talmerex.robrtc.base

/** Marker for the effect type of an MVI screen. */
interface MVIEffect
