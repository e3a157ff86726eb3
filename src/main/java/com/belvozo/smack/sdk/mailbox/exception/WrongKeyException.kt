/*
 * Signals that the firmware could not decrypt data with the given key, optionally wrapping the
 * cause.
 */
package com.belvozo.smack.sdk.mailbox.exception

import com.belvozo.smack.sdk.smack.exception.ProtocolException

class WrongKeyException(cause: Throwable? = null) : ProtocolException("The SmAcK firmware was not able to decrypt data with the given key", cause)
