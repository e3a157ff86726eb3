/*
 * Numbers the data points common to all SmAcK firmware, below the lock and motor ranges.
 */
package com.belvozo.smack.sdk.mailbox.datapoint

/**
 * The data points every SmAcK firmware offers.
 */
enum class MailboxDataPoint(override val value: UShort, override val dataType: DataPointType) : DataPoint {
    FIRMWARE_NAME(0x0001u, DataPointType.STRING),
    FIRMWARE_VERSION(0x0002u, DataPointType.UINT32),
    UID(0x0003u, DataPointType.UINT64),
    CHARGE_RAW_THRESHOLD(0x0004u, DataPointType.UINT16),
    /**
     * With CHARGE_RAW_THRESHOLD, the input of the charge level.
     */
    CHARGE_RAW(0x0005u, DataPointType.UINT16)
}
