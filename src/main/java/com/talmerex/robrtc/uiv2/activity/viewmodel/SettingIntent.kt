/*
 * Base type for settings intents; no cases are declared here.
 */
package com.talmerex.robrtc.uiv2.activity.viewmodel

import com.talmerex.robrtc.base.MVIIntent

sealed class SettingIntent : MVIIntent
