/*
 * Maps each Smack command to its single-byte protocol code.
 */
package com.belvozo.smack.sdk.smack.command

internal enum class SmackCommand(val value: Byte) {
    START_SMACK_PROTOCOL(0x47),
    SEND_MESSAGE(0x60),
    WRITE_WORD(0x70),
    /**
     * 0x80 is above Byte.MAX_VALUE, so toByte wraps it to -128.
     */
    READ_WORD(0x80.toByte())
}
