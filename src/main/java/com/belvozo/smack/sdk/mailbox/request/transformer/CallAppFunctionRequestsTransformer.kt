/*
 * Turns a call to an app function, given by its index, plus optional argument bytes into an
 * ordered list of mailbox write requests. The call request comes first, followed by one word write
 * for each word sliced from the data.
 */
package com.belvozo.smack.sdk.mailbox.request.transformer

import com.belvozo.smack.sdk.mailbox.SmackMailbox
import com.belvozo.smack.sdk.mailbox.request.CallAppFunctionRequest
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions
import com.belvozo.smack.sdk.smack.request.SmackRequest
import com.belvozo.smack.sdk.smack.request.WriteWordSmackRequest

internal class CallAppFunctionRequestsTransformer(
    private val mailbox: SmackMailbox,
    private val index: Byte,
    private val data: ByteArray = byteArrayOf()
) {
    private val callAppFunctionRequest get() = CallAppFunctionRequest(
        wordAddress = mailbox.wordAddress(MailboxWordIndex.CALL_APP_FUNCTION_WORD_INDEX),
        appFunctionIndex = index
    )

    val callAppFunctionRequests: List<SmackRequest>
        get() {
            // The call request fills the first slot, so the list starts with one entry and the
            // offset below is 1.
            val requests = mutableListOf<SmackRequest>(callAppFunctionRequest)
            // Data words are written directly after the requests already in the list
            val wordIndexOffset = requests.size
            with(ByteArrayWordExtensions) {
                // Each data word is addressed at its slice index plus the offset. If slicing
                // numbers words from 0, the first data word goes to mailbox word 1 and the second
                // to word 2.
                data.sliceWordsPadded { wordIndex, word ->
                    requests.add(
                        WriteWordSmackRequest(
                            wordAddress = mailbox.wordAddress(wordIndex + wordIndexOffset),
                            word = word
                        )
                    )
                }
            }
            return requests
        }
}
