/*
 * Splits a response word of at least four bytes into two unsigned half-words: bytes 0 and 1 give
 * the data size, and bytes 2 and 3 give the flags.
 */
package com.belvozo.smack.sdk.mailbox.response

import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions

class HeaderResponse(val word: ByteArray) {
    val dataSize: UShort = with( ByteArrayWordExtensions ) { byteArrayOf( word[0], word[1] ).halfWordToUShort() }
    val flags: UShort = with( ByteArrayWordExtensions ) { byteArrayOf( word[2], word[3] ).halfWordToUShort() }
}
