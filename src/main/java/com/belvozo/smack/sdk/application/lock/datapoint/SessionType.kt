package com.belvozo.smack.sdk.application.lock.datapoint

/**
 * The session written to USER_SELECT: a user session uses the lock key, a supervisor session the
 * supervisor key.
 */
enum class SessionType(val value: ByteArray) {
    /**
     * One byte each, as USER_SELECT is a UINT8 data point.
     */
    USER(byteArrayOf(0x01)),
    SUPERVISOR(byteArrayOf(0x02))
}
