/*
 * Write-word frame: command byte, word address, then the word, which stays readable as word.
 */
package com.belvozo.smack.sdk.smack.request

import com.belvozo.smack.sdk.smack.command.SmackCommand

open class WriteWordSmackRequest(wordAddress: ByteArray, val word: ByteArray) :
    SmackRequest(SmackCommand.WRITE_WORD, wordAddress + word)
