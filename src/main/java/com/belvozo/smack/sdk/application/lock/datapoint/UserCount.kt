package com.belvozo.smack.sdk.application.lock.datapoint

import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toByte

/**
 * The number of users set up on the lock; a lock with none is new.
 */
data class UserCount(val count: Int) {

    fun isNewLock() = count == 0

    companion object {
        /**
         * The byte is read as unsigned, so 0xFF gives 255, not -1.
         */
        fun ByteArray.toUserCount() = UserCount(toByte().toInt() and 0xFF)
    }
}
