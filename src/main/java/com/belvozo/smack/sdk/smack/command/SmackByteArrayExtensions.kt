package com.belvozo.smack.sdk.smack.command

import com.belvozo.smack.sdk.smack.exception.ProtocolException

internal object SmackByteArrayExtensions {

    /**
     * Byte 0 is the return code. An empty array throws instead of returning null.
     */
    fun ByteArray.getReturnCode() = firstOrNull()
        ?: throw ProtocolException("Can't get return code from empty byte array.")

    // The four response word bytes follow the return code byte.
    fun ByteArray.getSmackResponseWord(): ByteArray? {
        // Needs at least five bytes. Returns bytes 1 to 4, or null when the array is shorter.
        return takeIf { it.size > 4 }?.copyOfRange(RESPONSE_WORD_START_INDEX, 5)
    }

    private const val RESPONSE_WORD_START_INDEX = 1
}
