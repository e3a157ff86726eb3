/*
 * Maps the chip's return codes to the commands they acknowledge.
 */
package com.belvozo.smack.sdk.smack.command

/**
 * The return codes with which the chip acknowledges each [SmackCommand].
 */
internal enum class SmackCommandResponse(val value: Byte, val relatedSmackCommand: SmackCommand) {
    START_SMACK_PROTOCOL_ACKNOWLEDGED(0x48, SmackCommand.START_SMACK_PROTOCOL),
    SEND_MESSAGE_ACKNOWLEDGED(0x61, SmackCommand.SEND_MESSAGE),
    WRITE_WORD_ACKNOWLEDGED(0x71, SmackCommand.WRITE_WORD),
    /**
     * 0x81 lies outside Byte's range, hence toByte().
     */
    READ_WORD_ACKNOWLEDGED(0x81.toByte(), SmackCommand.READ_WORD);

    companion object {
        /**
         * A code matching no entry gives null, which SmackResponse passes on through
         * commandResponse.
         */
        fun fromReturnCode(returnCode: Byte): SmackCommandResponse? = entries.firstOrNull { it.value == returnCode }
    }
}
