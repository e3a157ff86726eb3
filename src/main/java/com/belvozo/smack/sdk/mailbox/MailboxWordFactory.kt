package com.belvozo.smack.sdk.mailbox

import com.belvozo.smack.sdk.mailbox.validator.CallAppFunctionIndexValidator

/**
 * Creates different types of mailbox command words.
 */
internal object MailboxWordFactory {

	/**
	 * Creates a mailbox command word to call a SmACK App Function.
	 *
	 * @param appFunctionIndex The index of the SmACK App Function which should be called.
	 * Valid range from 0 to 15 (inclusive).
	 *
	 * @throws IllegalArgumentException If the [appFunctionIndex] is not within the valid range.
	 */
	@Throws(IllegalArgumentException::class)
	fun createCallAppFunction(appFunctionIndex: Byte): ByteArray {
		// Validation runs first, so no word is built for an index outside 0 to 15.
		validateAppFunctionIndexOrThrow(appFunctionIndex)
		// Four bytes: command, two zero bytes, then the index; index 3 gives 60 00 00 03.
		return byteArrayOf(MailboxCommand.CALL_APP_FUNCTION.byte, 0x00, 0x00, appFunctionIndex)
	}

	@Throws(IllegalArgumentException::class)
	private fun validateAppFunctionIndexOrThrow(index: Byte) {
		if (!CallAppFunctionIndexValidator().isValid(index.toInt())) {
			throw IllegalArgumentException("The app function index must be in the range from 0 to 15 but was $index.")
		}
	}

}
