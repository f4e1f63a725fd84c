package com.talmerex.robrtc.base

/** Marker for the state type of an MVI screen. */
interface MVIState
