/*
 * Declares five no-argument callbacks, all of which an implementing class must override.
 */
package com.talmerex.robrtc.widget

interface IRobActionMoreListener {

    fun changePic()

    fun deviceConfig()

    fun videoConfig()

    fun rename()

    fun deviceRemove()

}
