package com.belvozo.smack.sdk.smack.command

internal enum class SmackCommand(val value: Byte) {
    START_SMACK_PROTOCOL(0x47),
    /**
     * Codes above 0x7F need toByte() because Kotlin's Byte is signed.
     */
    SEND_MESSAGE(0x60.toByte()),
    WRITE_WORD(0x70.toByte()),
    READ_WORD(0x80.toByte())
}
