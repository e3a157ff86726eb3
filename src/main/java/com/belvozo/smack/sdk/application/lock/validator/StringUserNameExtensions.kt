/*
 * Encodes user names as UTF-8, so length limits count encoded bytes.
 */
package com.belvozo.smack.sdk.application.lock.validator

object StringUserNameExtensions {

    fun String.userNameToByteArray(): ByteArray = toByteArray(Charsets.UTF_8)
}
