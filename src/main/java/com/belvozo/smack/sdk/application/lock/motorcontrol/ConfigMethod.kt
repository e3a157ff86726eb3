package com.belvozo.smack.sdk.application.lock.motorcontrol

/**
 * How the motor is driven; valueArray is written to CONFIG_METHOD.
 */
enum class ConfigMethod(val valueArray: ByteArray) {
    /**
     * One byte each, to match the UINT8 type of CONFIG_METHOD.
     */
    SINGLE_STEP_CONTROL(byteArrayOf(0x01)),
    STEPWISE_VOLTAGE_CONTROLLED(byteArrayOf(0x02)),
    STEPWISE_TIMER_CONTROLLED(byteArrayOf(0x03))
}
