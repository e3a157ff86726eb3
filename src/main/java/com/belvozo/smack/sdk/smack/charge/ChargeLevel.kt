/*
 * Holds a raw charge reading against its maximum, deriving fullness and a whole-number percentage.
 */
package com.belvozo.smack.sdk.smack.charge

class ChargeLevel(
    val currentCharge: UShort,
    val maxCharge: UShort,
) {

    val isFullyCharged: Boolean = currentCharge >= maxCharge
    val percentage: Int = calculatePercentage(currentCharge.toFloat(), maxCharge.toFloat())

    companion object {
        private const val HUNDRED_PERCENT = 100.0f

        // Truncates toward zero: 150 of 200 gives 75, and 199 of 200 gives 99.
        fun calculatePercentage(current: Float, max: Float) = (current / max * HUNDRED_PERCENT).toInt()
    }
}
