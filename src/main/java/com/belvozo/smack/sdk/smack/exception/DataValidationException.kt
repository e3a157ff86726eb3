package com.belvozo.smack.sdk.smack.exception

/**
 * Data that does not fit its data point; thrown before anything is sent.
 */
class DataValidationException(message: String) : ProtocolException(message)
