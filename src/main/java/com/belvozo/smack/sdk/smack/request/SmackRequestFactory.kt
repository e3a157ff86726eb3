package com.belvozo.smack.sdk.smack.request

import com.belvozo.smack.sdk.mailbox.SmackMailbox
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.sliceWordsPadded

internal object SmackRequestFactory {

    /**
     * Slices [data] into words, the last one randomly padded, written from [startWordIndex] on.
     */
    fun createWriteWordRequests(mailbox: SmackMailbox, startWordIndex: Int, data: ByteArray): List<WriteWordSmackRequest> {
        val requests = mutableListOf<WriteWordSmackRequest>()
        // The callback's wordIndex counts from 0, so the first word lands at startWordIndex.
        data.sliceWordsPadded { wordIndex, word ->
            requests.add(WriteWordSmackRequest(mailbox.wordAddress(startWordIndex + wordIndex), word))
        }
        return requests
    }
}
