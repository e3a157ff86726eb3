/*
 * Accepts a password whose US-ASCII encoding is at most 16 bytes, so a 16-character ASCII password
 * passes and a 17-character one fails.
 */
package com.belvozo.smack.sdk.application.lock.key

import com.belvozo.smack.sdk.application.lock.key.StringPasswordExtensions.passwordToByteArray

class PasswordLengthRule {
    fun isValid(password: String): Boolean {
        return password.passwordToByteArray().size <= MAXIMUM_PASSWORD_SIZE_BYTES
    }

    companion object {
        const val MAXIMUM_PASSWORD_SIZE_BYTES = 16
    }
}
