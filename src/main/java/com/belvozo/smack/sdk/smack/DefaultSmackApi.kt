/*
 * Sends each request's padded bytes through the SmackClient and parses the reply into a
 * SmackResponse. The reply is returned only when its related command matches the request's
 * command, else ResponseException is thrown carrying the parsed response.
 */
package com.belvozo.smack.sdk.smack

import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.smack.exception.ResponseException
import com.belvozo.smack.sdk.smack.request.SmackRequest
import com.belvozo.smack.sdk.smack.response.SmackResponse

class DefaultSmackApi(
    private val smackClient: SmackClient
) : SmackApi {

    override suspend fun sendRequest(request: SmackRequest): SmackResponse {
        val responseArray = smackClient.sendByteArray(request.toPaddedByteArray())

        val response = SmackResponse.fromByteArray(responseArray)

        when {
            // A reply with no commandResponse never matches, so it also ends in the exception.
            request.command == response.commandResponse?.relatedSmackCommand -> return response
            else -> throw ResponseException(
                errorMessage = "Command ${request.command} (${byteArrayOf(request.command.value).toHexString()}) not acknowledged.",
                smackResponse = response
            )
        }
    }

    /**
     * Requests go out one at a time in list order; the first failure throws and later requests are
     * not sent.
     */
    override suspend fun sendRequests(requests: List<SmackRequest>): List<SmackResponse> =
        requests.map { sendRequest(it) }
}
