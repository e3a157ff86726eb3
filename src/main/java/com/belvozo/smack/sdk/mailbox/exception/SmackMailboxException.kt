/*
 * A mailbox-level protocol error; being a ProtocolException, handlers of that catch it too.
 */
package com.belvozo.smack.sdk.mailbox.exception

import com.belvozo.smack.sdk.smack.exception.ProtocolException

class SmackMailboxException(message: String, cause: Throwable? = null) : ProtocolException(message, cause)
