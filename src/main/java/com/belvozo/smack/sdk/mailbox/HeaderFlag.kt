/*
 * Tests and builds the mailbox header's flag bits.
 */
package com.belvozo.smack.sdk.mailbox

/**
 * The bits of the mailbox header's flags half word.
 */
enum class HeaderFlag(val bit: UShort) {
    RESPONSE_VALID(0x0001u),
    PAYLOAD_IS_ENCRYPTED(0x0002u),
    ERROR_INVALID_DATA(0x0100u),
    ERROR_DATA_POINT_NOT_DEFINED(0x0200u);

    companion object {
        /**
         * Each flag is tested on its own bit, so 0x0003 gives RESPONSE_VALID and
         * PAYLOAD_IS_ENCRYPTED.
         */
        fun findMatching(flags: UShort): List<HeaderFlag> = entries.filter { flags and it.bit != 0.toUShort() }

        /**
         * No flags give 0; RESPONSE_VALID with PAYLOAD_IS_ENCRYPTED gives 0x0003.
         */
        fun bitwiseOr(vararg flags: HeaderFlag): UShort = flags.fold(0.toUShort()) { mask, flag -> mask or flag.bit }

        fun isResponseValid(flags: UShort) = RESPONSE_VALID in findMatching(flags)

        fun isEncrypted(flags: UShort) = PAYLOAD_IS_ENCRYPTED in findMatching(flags)
    }
}
