/*
 * Gathers the string constants the app shares: command names, an app origin marker, a speed key,
 * and keys for values kept in local storage. Most command values carry the RobotMotion_ prefix,
 * including the m20 commands grouped at the end. RetrofitClient reads KEY_TOKEN from the default
 * MMKV store when it builds request headers.
 */
package com.talmerex.robrtc.constant

object Constant {

    const val SET_CONFIG = "Set_config";
    const val Set_wifi = "Set_wifi";
    const val GET_CONFIG = "Get_config";
    const val ECHO = "echo";
    const val GET_PROP = "Get_prop"
    const val GET_WIFILIST = "Get_wifiList"
    /**
     * Each motion value is an exact string, so editing a value changes what it matches, while a
     * constant's Kotlin name can be renamed freely.
     */
    const val STAND_UP = "RobotMotion_standUp"
    const val LIE_DOWN = "RobotMotion_lieDown"
    const val MOVE_RIGHT = "RobotMotion_moveRight"
    const val MOVE_LEFT = "RobotMotion_moveLeft"
    const val MOVE_BACK = "RobotMotion_moveBack"
    const val MOVE_FORWARD = "RobotMotion_moveForward"
    const val GREET = "RobotMotion_greet"
    const val RETURN_ZERO = "RobotMotion_returnZero"
    const val JUMP = "RobotMotion_jump"
    const val TWIST_BODY = "RobotMotion_twistBody"
    const val TURN_LEFT = "RobotMotion_turnLeft"
    const val TURN_RIGHT = "RobotMotion_turnRight"
    const val TURN_HEAD_UP = "RobotMotion_turnHeadUp"
    const val TURN_HEAD_DOWN = "RobotMotion_turnHeadDown"
    const val STOP_ACTION = "RobotMotion_stopAction"
    const val APP_ORIGIN = "1"    //app 指令标识
    const val SPEED = "speed"
    const val KEY_USER_INFO = "KEY_USER_INFO"
    const val KEY_XS_APP_KEY = "KEY_XS_APP_KEY"
    const val KEY_XS_APP_SECRET = "KEY_XS_APP_SECRET"
    /**
     * RetrofitClient reads this key at send time and places its value in the Authorization header
     * of every request.
     */
    const val KEY_TOKEN = "KEY_TOKEN"
    const val KEY_MAX_SPEED = "KEY_MAX_SPEED"
    const val KEY_SELF_ACCOUNT = "KEY_SELF_ACCOUNT"

    //m20 command

    //行走模式
    const val ROBOTMOTION_CHANGEMODE = "RobotMotion_changeMode"

    //身体高度
    const val ROBOTMOTION_CHANGEBODYHEIGHT = "RobotMotion_changeBodyHeight"

    //原地转身模式设置
    const val TURN_CONTROL_MOD = "RobotMotion_turnControlMod"

    //转向步态设置
    const val TURN_STEP_MOD = "RobotMotion_turnStepMod"

    //步态设置；
    const val ROBOTMOTION_CHANGEGAIT = "RobotMotion_changeGait"
}
