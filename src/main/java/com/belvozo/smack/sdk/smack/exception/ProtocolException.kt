package com.belvozo.smack.sdk.smack.exception

/**
 * Base of the errors the SmAcK protocol and the chip's firmware report.
 */
open class ProtocolException(message: String, cause: Throwable? = null) : Exception(message, cause)
