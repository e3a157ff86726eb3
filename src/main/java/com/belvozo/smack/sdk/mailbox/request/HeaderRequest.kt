/*
 * Writes a header word at the given address, built from the payload data size and every given flag
 * OR-ed together.
 */
package com.belvozo.smack.sdk.mailbox.request

import com.belvozo.smack.sdk.mailbox.HeaderFlag
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions
import com.belvozo.smack.sdk.smack.request.WriteWordSmackRequest

class HeaderRequest internal constructor(wordAddress: ByteArray, dataSize: UShort, vararg flags: HeaderFlag) :
    WriteWordSmackRequest(wordAddress, createWord(dataSize, *flags)){

    companion object {
        private fun createWord(dataSize: UShort, vararg flags: HeaderFlag): ByteArray = with(ByteArrayWordExtensions) {

            val flagsBytes = HeaderFlag.bitwiseOr(*flags).toHalfWord()

            // Size comes first and flags second. For example, size 8 with two flags gives the
            // half-word of 8 followed by the half-word of their OR.
            return dataSize.toHalfWord() + flagsBytes
        }
    }
}
