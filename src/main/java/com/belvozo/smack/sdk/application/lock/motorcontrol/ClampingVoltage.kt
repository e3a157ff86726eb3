/*
 * Three fixed clamping voltage levels, each given in millivolts as an unsigned 16-bit value.
 */
package com.belvozo.smack.sdk.application.lock.motorcontrol

enum class ClampingVoltage(val milliVolt: UShort) {
    LOW(3000u),
    MEDIUM(3300u),
    HIGH(3600u)
}
