/*
 * Accepts any byte array whose size is at most maxLength, inclusive.
 */
package com.belvozo.smack.sdk.mailbox.validator

open class DataSizeValidator( private val maxLength: Int ) {

    fun isValid( data: ByteArray ): Boolean {
        return data.size <= maxLength
    }
}
