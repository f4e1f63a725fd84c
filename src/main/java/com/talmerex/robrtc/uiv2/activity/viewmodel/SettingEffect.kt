/*
 * Base type for settings effects; no cases are declared here.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIEffect

sealed class SettingEffect : MVIEffect
