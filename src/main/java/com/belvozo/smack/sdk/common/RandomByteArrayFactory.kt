/*
 * Fills byte arrays of a requested length from one shared SecureRandom, which is created on first
 * use.
 */
package com.belvozo.smack.sdk.common

import com.belvozo.smack.sdk.nfc.communication.WORD_SIZE_BYTES
import java.security.SecureRandom

object RandomByteArrayFactory {
    private val random: SecureRandom by lazy {
        SecureRandom()
    }

    fun create(size: Int): ByteArray {
        val byteArray = ByteArray(size)
        random.nextBytes(byteArray)
        return byteArray
    }

    fun createWord(): ByteArray = create(WORD_SIZE_BYTES)
    /**
     * Sixteen bytes, which is one AES block.
     */
    fun create128Bit(): ByteArray = create(16)
}
