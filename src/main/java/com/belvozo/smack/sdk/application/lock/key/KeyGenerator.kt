/*
 * Derives a 16-byte lock key: the password is length-checked, padded into a 16-byte key, and that
 * key encrypts a block built from the lock id.
 */
package com.belvozo.smack.sdk.application.lock.key

import com.belvozo.smack.sdk.application.lock.key.StringPasswordExtensions.passwordToByteArray
import com.belvozo.smack.sdk.cryptography.Cryptography
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.fill16ByteBlockWithZeroPadding
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toDoubleWord

object KeyGenerator {

    fun generateKey(lockId: Long, password: String): LockKey {
        validatePasswordOrThrow(password)
        // LockKey's init rejects anything but 16 bytes, so the padded password must come out
        // exactly that long.
        val passwordKey = LockKey(password.passwordToByteArray().fill16ByteBlockWithZeroPadding())
        return LockKey(Cryptography.encrypt16Byte(createLockId16ByteBlock(lockId), passwordKey.bytes))
    }

    // The lock id bytes are repeated twice to form the block to encrypt
    private fun createLockId16ByteBlock(lockId: Long): ByteArray {
        val lockIdBytes = lockId.toDoubleWord()
        return lockIdBytes + lockIdBytes
    }

    private fun validatePasswordOrThrow(password: String) {
        // Passwords of exactly 16 bytes pass, and the message reports the encoded byte count
        // rather than the character count.
        if (!PasswordLengthRule().isValid(password)) {
            throw IllegalArgumentException("The given password is too long (${password.passwordToByteArray().size} bytes). The maximum length is 16 bytes.")
        }
    }
}
