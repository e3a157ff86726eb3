/*
 * Numbers the motor data points from 0x2000 upward, above the lock's 0x1000 range.
 */
package com.belvozo.smack.sdk.application.lock.motorcontrol

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointType

enum class MotorControlDataPoint(override val value: UShort, override val dataType: DataPointType) : DataPoint {
    CLAMPING_VOLTAGE(0x2000u, DataPointType.UINT16),
    TOTAL_MOTOR_RUNTIME(0x2001u, DataPointType.UINT16),
    /**
     * Takes a ConfigMethod valueArray, one byte as UINT8 needs.
     */
    CONFIG_METHOD(0x2002u, DataPointType.UINT8),
    SINGLE_MOVEMENT_START_VOLTAGE(0x2003u, DataPointType.UINT16),
    /**
     * Start, stop, on and off values belong to the matching config method; the tests expect only
     * that method's points written.
     */
    VOLTAGE_CONTROLLED_START_VOLTAGE(0x2004u, DataPointType.UINT16),
    VOLTAGE_CONTROLLED_STOP_VOLTAGE(0x2005u, DataPointType.UINT16),
    TIMER_CONTROLLED_ON_TIME(0x2006u, DataPointType.UINT16),
    TIMER_CONTROLLED_OFF_TIME(0x2007u, DataPointType.UINT16)
}
