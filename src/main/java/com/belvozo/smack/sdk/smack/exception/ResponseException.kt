package com.belvozo.smack.sdk.smack.exception

import com.belvozo.smack.sdk.smack.response.SmackResponse

/**
 * The chip did not acknowledge a request; [smackResponse] is what it answered instead.
 */
class ResponseException(errorMessage: String, val smackResponse: SmackResponse) :
    ProtocolException("$errorMessage The response was: $smackResponse")
