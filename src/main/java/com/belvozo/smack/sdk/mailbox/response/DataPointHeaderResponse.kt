/*
 * Wraps a response word of at least four bytes: byte 1 is the data size, and bytes 2 and 3 form an
 * unsigned data point value.
 */
package com.belvozo.smack.sdk.mailbox.response

import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions

class DataPointHeaderResponse(val word: ByteArray) {
    val dataSize: Byte = word[1]
    val dataPointValue: UShort = with( ByteArrayWordExtensions ) { byteArrayOf( word[2], word[3] ).halfWordToUShort() }
}
