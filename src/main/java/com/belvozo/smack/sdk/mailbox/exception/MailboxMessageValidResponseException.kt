/*
 * Raised when the response to MailboxMessageValidRequest signals an error. The message embeds both
 * the return code decoded from the response and the full response.
 */
package com.belvozo.smack.sdk.mailbox.exception

import com.belvozo.smack.sdk.smack.exception.ProtocolException
import com.belvozo.smack.sdk.smack.request.MailboxMessageValidRequest
import com.belvozo.smack.sdk.smack.response.MailboxMessageValidReturnCode
import com.belvozo.smack.sdk.smack.response.SmackResponse

class MailboxMessageValidResponseException(private val response: SmackResponse, cause: Throwable? = null) :
    ProtocolException(
        "The response for ${MailboxMessageValidRequest::class.simpleName} returned an error: " +
                "${MailboxMessageValidReturnCode.fromResponse(response)}\n" +
                "The response was: $response", cause) {

    /**
     * Decoded again from the stored response on every read, and null whenever fromResponse yields
     * no code.
     */
    val returnCode: MailboxMessageValidReturnCode? get() = MailboxMessageValidReturnCode.fromResponse(response)
}
