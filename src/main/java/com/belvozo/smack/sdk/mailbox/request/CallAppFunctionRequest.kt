/*
 * Writes, at the given word address, a word that MailboxWordFactory builds from the app function
 * index.
 */
package com.belvozo.smack.sdk.mailbox.request

import com.belvozo.smack.sdk.mailbox.MailboxWordFactory
import com.belvozo.smack.sdk.smack.request.WriteWordSmackRequest

internal class CallAppFunctionRequest(wordAddress: ByteArray, appFunctionIndex: Byte) :
    WriteWordSmackRequest(wordAddress, MailboxWordFactory.createCallAppFunction(appFunctionIndex))
