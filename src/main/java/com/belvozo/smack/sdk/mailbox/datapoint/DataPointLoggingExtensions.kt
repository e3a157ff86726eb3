/*
 * Builds a log label for a data point: its value is turned into a half-word and shown via
 * toShortHexString, followed by its name in parentheses.
 */
package com.belvozo.smack.sdk.mailbox.datapoint

import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions
import com.belvozo.smack.sdk.nfc.communication.toShortHexString

internal object DataPointLoggingExtensions {

    val DataPoint.loggingString: String
        get() = "ID: ${with(ByteArrayWordExtensions) { value.toHalfWord() }.toShortHexString()} ($name)"
}
