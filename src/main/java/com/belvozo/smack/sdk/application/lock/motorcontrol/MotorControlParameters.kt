/*
 * Builds a checked set of motor control settings and exposes them as a map from data point to
 * encoded bytes. A factory method picks the config method and fills only the fields that method
 * needs. The private constructor's init block then checks that those fields are non-null, so every
 * built instance has them. The data property combines clamping voltage, total runtime, the config
 * method's value bytes and the method-specific values, each number converted with toHalfWord, and
 * it rebuilds the map on every read.
 */
package com.belvozo.smack.sdk.application.lock.motorcontrol

import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toHalfWord

class MotorControlParameters
private constructor(
    val clampingVoltage: ClampingVoltage,
    val totalMotorRuntime: UShort,
    val configMethod: ConfigMethod,
    val singleMovementStartVoltage: UShort? = null,
    val voltageControlledStartVoltage: UShort? = null,
    val voltageControlledStopVoltage: UShort? = null,
    val timerControlledOnTime: UShort? = null,
    val timerControlledOffTime: UShort? = null,
) {
    // Runs before the property initializers below, because Kotlin runs them in declaration order.
    // A missing required value throws IllegalArgumentException here, so the require calls inside
    // methodRelatedData cannot fail later.
    init {
        checkRequiredFields()
    }

    // These three pairs are computed once at construction, while methodRelatedData and data are
    // getters that are recomputed on each access.
    private val clampingVoltageData = MotorControlDataPoint.CLAMPING_VOLTAGE to clampingVoltage.milliVolt.toHalfWord()
    private val totalMotorRuntimeData = MotorControlDataPoint.TOTAL_MOTOR_RUNTIME to totalMotorRuntime.toHalfWord()
    private val configMethodData = MotorControlDataPoint.CONFIG_METHOD to configMethod.valueArray
    private val methodRelatedData: Map<MotorControlDataPoint, ByteArray>
        get() {
            // Only the fields of the chosen method enter the map. For example, a timer-controlled
            // instance yields CONFIG_METHOD, TIMER_CONTROLLED_ON_TIME and
            // TIMER_CONTROLLED_OFF_TIME.
            return mapOf(configMethodData) + when (configMethod) {
                ConfigMethod.SINGLE_STEP_CONTROL ->
                    mapOf(MotorControlDataPoint.SINGLE_MOVEMENT_START_VOLTAGE to requireSingleMovementStartVoltage())
                ConfigMethod.STEPWISE_VOLTAGE_CONTROLLED -> mapOf(
                    MotorControlDataPoint.VOLTAGE_CONTROLLED_START_VOLTAGE to requireVoltageControlledStartVoltage(),
                    MotorControlDataPoint.VOLTAGE_CONTROLLED_STOP_VOLTAGE to requireVoltageControlledStopVoltage(),
                )
                ConfigMethod.STEPWISE_TIMER_CONTROLLED -> mapOf(
                    MotorControlDataPoint.TIMER_CONTROLLED_ON_TIME to requireTimerControlledOnTime(),
                    MotorControlDataPoint.TIMER_CONTROLLED_OFF_TIME to requireTimerControlledOffTime(),
                )
            }
        }

    // Mirrors the branches of methodRelatedData and discards the returned bytes, so only a thrown
    // exception matters. The two must list the same fields for each method.
    private fun checkRequiredFields() =
        when (configMethod) {
            ConfigMethod.SINGLE_STEP_CONTROL -> {
                requireSingleMovementStartVoltage()
            }
            ConfigMethod.STEPWISE_VOLTAGE_CONTROLLED -> {
                requireVoltageControlledStartVoltage()
                requireVoltageControlledStopVoltage()
            }
            ConfigMethod.STEPWISE_TIMER_CONTROLLED -> {
                requireTimerControlledOnTime()
                requireTimerControlledOffTime()
            }
        }

    // Example: a voltage-controlled instance yields five entries: clamping voltage, runtime,
    // config method, start voltage and stop voltage. A single-movement instance yields four.
    val data: Map<MotorControlDataPoint, ByteArray>
        get() = mapOf(clampingVoltageData, totalMotorRuntimeData) + methodRelatedData

    // Each require helper converts its nullable field with toHalfWord and throws
    // IllegalArgumentException with its message when the field is null. The helpers serve both the
    // init check and map building.
    private fun requireSingleMovementStartVoltage(): ByteArray {
        return requireNotNull(singleMovementStartVoltage?.toHalfWord()) {
            "Single movement configuration needs a singleMovementStartVoltage but none was set."
        }
    }

    private fun requireVoltageControlledStartVoltage(): ByteArray {
        return requireNotNull(voltageControlledStartVoltage?.toHalfWord()) {
            "Voltage controlled configuration needs a voltageControlledStartVoltage but none was set."
        }
    }

    private fun requireVoltageControlledStopVoltage(): ByteArray {
        return requireNotNull(voltageControlledStopVoltage?.toHalfWord()) {
            "Voltage controlled configuration needs a voltageControlledStopVoltage but none was set."
        }
    }

    private fun requireTimerControlledOnTime(): ByteArray {
        return requireNotNull(timerControlledOnTime?.toHalfWord()) {
            "Timer controlled configuration needs a timerControlledOnTime but none was set."
        }
    }

    private fun requireTimerControlledOffTime(): ByteArray {
        return requireNotNull(timerControlledOffTime?.toHalfWord()) {
            "Timer controlled configuration needs a timerControlledOffTime but none was set."
        }
    }

    companion object {
        /**
         * The constructor is private, so these factories are the only way to build an instance,
         * and each sets exactly the fields its config method needs.
         */
        fun forSingleMovement(
            clampingVoltage: ClampingVoltage,
            totalMotorRuntime: UShort,
            startVoltage: UShort,
        ): MotorControlParameters {
            return MotorControlParameters(
                clampingVoltage = clampingVoltage,
                totalMotorRuntime = totalMotorRuntime,
                configMethod = ConfigMethod.SINGLE_STEP_CONTROL,
                singleMovementStartVoltage = startVoltage,
            )
        }

        /**
         * Start and stop voltages are stored as given, and no ordering between them is checked
         * here.
         */
        fun forVoltageControlled(
            clampingVoltage: ClampingVoltage,
            totalMotorRuntime: UShort,
            startVoltage: UShort,
            stopVoltage: UShort,
        ): MotorControlParameters {
            return MotorControlParameters(
                clampingVoltage = clampingVoltage,
                totalMotorRuntime = totalMotorRuntime,
                configMethod = ConfigMethod.STEPWISE_VOLTAGE_CONTROLLED,
                voltageControlledStartVoltage = startVoltage,
                voltageControlledStopVoltage = stopVoltage,
            )
        }

        /**
         * On and off times are stored unchanged, and the other method fields stay null.
         */
        fun forTimerControlled(
            clampingVoltage: ClampingVoltage,
            totalMotorRuntime: UShort,
            onTime: UShort,
            offTime: UShort,
        ): MotorControlParameters {
            return MotorControlParameters(
                clampingVoltage = clampingVoltage,
                totalMotorRuntime = totalMotorRuntime,
                configMethod = ConfigMethod.STEPWISE_TIMER_CONTROLLED,
                timerControlledOnTime = onTime,
                timerControlledOffTime = offTime,
            )
        }
    }
}
