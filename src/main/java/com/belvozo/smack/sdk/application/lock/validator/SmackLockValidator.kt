/*
 * Checks a user name's encoded byte length and compares a lock id read back during the key check
 * with the known one.
 */
package com.belvozo.smack.sdk.application.lock.validator

import com.belvozo.smack.sdk.application.lock.Lock
import com.belvozo.smack.sdk.application.lock.validator.StringUserNameExtensions.userNameToByteArray
import com.belvozo.smack.sdk.smack.exception.ProtocolException

class SmackLockValidator {

    /**
     * A user name must not be empty, and its bytes must fit what the lock's history reads back.
     */
    @Throws(IllegalArgumentException::class)
    fun validateUserNameOrThrow(userName: String) {
        // Counts UTF-8 bytes, not characters: 20 two-byte characters make 40 bytes and pass, 41
        // ASCII characters fail, and an empty name gives 0 and fails.
        val size = userName.userNameToByteArray().size
        // require throws IllegalArgumentException with this message.
        require(size in 1..MAXIMUM_USER_NAME_SIZE_BYTES) {
            "The user name must have 1 to $MAXIMUM_USER_NAME_SIZE_BYTES bytes but has $size bytes."
        }
    }

    @Throws(ProtocolException::class)
    fun validateLockIdOrThrow(lock: Lock, lockId: Long) {
        // A mismatch means the key check failed, reported as ProtocolException.
        if (lockId != lock.lockId) {
            throw ProtocolException("The lock key check failed: the lock returned lock id $lockId instead of ${lock.lockId}.")
        }
    }

    companion object {
        const val MAXIMUM_USER_NAME_SIZE_BYTES = 40
    }
}
