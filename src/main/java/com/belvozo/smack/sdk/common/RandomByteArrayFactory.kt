package com.belvozo.smack.sdk.common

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

    fun createWord(): ByteArray = create(4)
    fun create128Bit(): ByteArray = create(16)
}
