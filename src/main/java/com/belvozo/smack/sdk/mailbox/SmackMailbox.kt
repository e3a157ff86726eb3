package com.belvozo.smack.sdk.mailbox

import com.belvozo.smack.sdk.mailbox.exception.SmackMailboxException
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toWord
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.wordToInt32
import com.belvozo.smack.sdk.nfc.communication.WORD_SIZE_BYTES
import com.belvozo.smack.sdk.nfc.communication.toHexString

/**
 * Defines a SmACK mailbox. Contains the [mailboxAddress].
 *
 * @property mailboxAddress the address of the mailbox
 */
class SmackMailbox(
	val mailboxAddress: ByteArray
) {

	/**
	 * Gets the word address at a certain [index] of the mailbox.
	 *
	 * @throws SmackMailboxException if the address could not be calculated
	 */
	@Throws(SmackMailboxException::class)
	fun wordAddress(index: Int): ByteArray {
		return try {
			// Words are 4 bytes apart: address 0x1000 and index 2 give 0x1008; Int overflow wraps
			// silently.
			val mailboxAddressInt = mailboxAddress.wordToInt32()
			(mailboxAddressInt + WORD_SIZE_BYTES * index).toWord()
		} catch (exception: Exception) {
			// Any conversion failure is wrapped with its cause kept, so callers handle only
			// SmackMailboxException.
			throw SmackMailboxException(
				"Couldn't calculate word address at index $index from mailbox address ${mailboxAddress.toHexString()}.",
				exception
			)
		}
	}

}
