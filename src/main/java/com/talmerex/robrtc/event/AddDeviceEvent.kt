/*
 * Declares an empty class with no fields, told apart only by type.
 */
package com.talmerex.robrtc.event

class AddDeviceEvent {
}
