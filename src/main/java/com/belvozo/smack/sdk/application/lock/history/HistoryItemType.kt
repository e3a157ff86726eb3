/*
 * Turns a log status read from the lock into the movement it records.
 */
package com.belvozo.smack.sdk.application.lock.history

import com.belvozo.smack.sdk.application.lock.datapoint.LockControl

/**
 * The lock logs the LockControl value of each movement.
 */
enum class HistoryItemType {
    LOCKED, UNLOCKED, UNKNOWN;

    companion object {
        /**
         * Compares contents, as ByteArray equality is identity; any other byte or length gives
         * UNKNOWN.
         */
        fun fromLogStatus(bytes: ByteArray) = when {
            bytes.contentEquals(LockControl.LOCK.value) -> LOCKED
            bytes.contentEquals(LockControl.UNLOCK.value) -> UNLOCKED
            else -> UNKNOWN
        }
    }
}
