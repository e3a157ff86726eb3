package com.belvozo.smack.sdk.application.lock.datapoint

/**
 * The movement written to ARM and CONTROL; the lock logs it as the status of the movement.
 */
enum class LockControl(val value: ByteArray) {
    /**
     * LOG_STATUS gives back these same bytes, so HistoryItemType depends on them.
     */
    LOCK(byteArrayOf(0x01)),
    UNLOCK(byteArrayOf(0x02))
}
