package com.talmerex.robrtc.base

import android.app.Activity

/** The app's open activities, pushed on create and removed on destroy; finishAll closes them all. */
class ActivityStack private constructor() {

    private val activities = mutableListOf<Activity>()

    @Synchronized
    fun push(activity: Activity) {
        activities.add(activity)
    }

    @Synchronized
    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    @Synchronized
    fun finishAll() {
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = instance
    }
}
