package com.belvozo.smack.sdk.smack.request

import com.belvozo.smack.sdk.smack.command.SmackCommand

/**
 * One frame sent to the chip: the command byte, then the command's parameters, zero-padded to
 * [FRAME_SIZE_BYTES].
 */
abstract class SmackRequest internal constructor(
    internal val command: SmackCommand,
    private val parameters: ByteArray = byteArrayOf()
) {
    /**
     * copyOf pads with zeros and cuts anything past 9 bytes, so a request without parameters is
     * its command byte and eight zeros.
     */
    fun toPaddedByteArray(): ByteArray = (byteArrayOf(command.value) + parameters).copyOf(FRAME_SIZE_BYTES)

    companion object {
        /**
         * Command byte, word address and word.
         */
        const val FRAME_SIZE_BYTES = 9
    }
}
