/*
 * Encodes passwords as US-ASCII, the one encoding used for both length checks and key bytes.
 */
package com.belvozo.smack.sdk.application.lock.key

object StringPasswordExtensions {

    fun String.passwordToByteArray(): ByteArray {
        return this.toByteArray(PASSWORD_CHARSET)
    }

    private val PASSWORD_CHARSET = Charsets.US_ASCII
}
