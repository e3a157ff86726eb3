package com.belvozo.smack.sdk.smack.response

import com.belvozo.smack.sdk.mailbox.MailboxCommand

/**
 * The first byte of the response word to a mailbox-message-valid request.
 */
enum class MailboxMessageValidReturnCode(val value: Byte) {
    /**
     * The mailbox held a call-app-function word and the app function ran.
     */
    CALL_APP_FUNCTION(MailboxCommand.CALL_APP_FUNCTION.byte),

    /**
     * The mailbox held no valid call-app-function word, so nothing ran.
     */
    NO_VALID_COMMAND(0xEE.toByte());

    companion object {
        /**
         * A response with no word, an empty word or any other first byte gives null.
         */
        fun fromResponse(response: SmackResponse): MailboxMessageValidReturnCode? =
            entries.firstOrNull { it.value == response.word?.firstOrNull() }
    }
}
