/*
 * Pairs an integer code with a message. It extends Error, not Exception, so a catch on Exception
 * will not catch it.
 */
package com.talmerex.robrtc.http

class ApiBusinessException(val code : Int, message : String) : Error(message) {
}
