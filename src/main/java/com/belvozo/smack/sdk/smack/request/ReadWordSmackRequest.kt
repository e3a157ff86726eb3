/*
 * Read-word frame: the command byte, then the word address, zero-padded to the frame size.
 */
package com.belvozo.smack.sdk.smack.request

import com.belvozo.smack.sdk.smack.command.SmackCommand

class ReadWordSmackRequest(wordAddress: ByteArray) : SmackRequest(SmackCommand.READ_WORD, wordAddress)
