package com.belvozo.smack.sdk.mailbox.exception

import com.belvozo.smack.sdk.mailbox.HeaderFlag
import com.belvozo.smack.sdk.smack.exception.ProtocolException

/**
 * The message ends with the flags decoded from the raw bits.
 */
class HeaderValidationException internal constructor (message: String, flags: UShort) :
    ProtocolException("$message The contained flags were: ${HeaderFlag.findMatching(flags)}") {

    /**
     * Decoded again from the same bits, so it lists the same flags as the message.
     */
    val flags: List<HeaderFlag> = HeaderFlag.findMatching(flags)

    /**
     * An encrypted payload that is rejected as invalid data or as an undefined data point
     * is treated as a wrong key.
     */
    val shouldBeHandledAsWrongKeyException get() = hasPayloadIsEncryptedFlag && (hasInvalidDataErrorFlag || hasDataPointNotDefinedErrorFlag)

    private val hasInvalidDataErrorFlag get() = flags.contains(HeaderFlag.ERROR_INVALID_DATA)

    private val hasDataPointNotDefinedErrorFlag get() = flags.contains(HeaderFlag.ERROR_DATA_POINT_NOT_DEFINED)

    private val hasPayloadIsEncryptedFlag get() = flags.contains(HeaderFlag.PAYLOAD_IS_ENCRYPTED)
}
