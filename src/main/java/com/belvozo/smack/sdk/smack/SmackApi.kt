/*
 * Abstracts sending SmackRequests and getting SmackResponses back, singly or as a list.
 */
package com.belvozo.smack.sdk.smack

import com.belvozo.smack.sdk.smack.request.SmackRequest
import com.belvozo.smack.sdk.smack.response.SmackResponse

interface SmackApi {

    suspend fun sendRequest(request: SmackRequest): SmackResponse

    suspend fun sendRequests(requests: List<SmackRequest>): List<SmackResponse>
}
