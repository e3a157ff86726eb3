/*
 * Builds the payload that follows the header of a data point request: the encryption seed word,
 * the data point request, then any data words. Without a key, these requests are returned
 * unchanged. With a key, their words are joined into one byte array, encrypted as a whole, and
 * sliced again into word writes starting at the seed word's slot. payloadSizeBytes is derived from
 * whichever list results.
 */
package com.belvozo.smack.sdk.mailbox.request.transformer

import com.belvozo.smack.sdk.cryptography.Cryptography
import com.belvozo.smack.sdk.mailbox.SmackMailbox
import com.belvozo.smack.sdk.mailbox.request.DataPointRequest
import com.belvozo.smack.sdk.nfc.communication.WORD_SIZE_BYTES
import com.belvozo.smack.sdk.smack.request.SmackRequestFactory
import com.belvozo.smack.sdk.smack.request.WriteWordSmackRequest

internal class DataPointPayloadRequestsTransformer(
    private val mailbox: SmackMailbox,
    private val dataToWrite: ByteArray?,
    private val encryptionKey: ByteArray?,
    private val encryptionSeedWord: ByteArray,
    private val dataPointRequest: DataPointRequest
) {
    private val encryptionSeedRequest get() = WriteWordSmackRequest(
        wordAddress = mailbox.wordAddress(MailboxWordIndex.ENCRYPTION_SEED_WORD_INDEX),
        word = encryptionSeedWord
    )

    /**
     * Null data adds no data words, so the payload is just the seed and data point words.
     */
    private val dataRequests get() =
        dataToWrite?.let { data ->
            SmackRequestFactory.createWriteWordRequests(
                mailbox,
                MailboxWordIndex.DATA_WORD_INDEX,
                data
            )
        } ?: listOf()

    private val rawPayload get() = listOf(
        encryptionSeedRequest,
        dataPointRequest,
    ) + dataRequests

    /**
     * Concatenates each request's word in list order, giving the plain text passed to the
     * encryption.
     */
    private val rawPayloadBytes get() =
        rawPayload.fold(byteArrayOf()) { accumulator, request ->
            accumulator + request.word
        }

    val requests get() =
        encryptionKey?.let { key ->
            val encryptedRawPayload = Cryptography.encryptToXORed16ByteBlocks(
                plain = rawPayloadBytes,
                key = key
            )
            // The encrypted bytes replace the whole plain payload from the seed slot onward, so
            // the seed and data point words are written only in encrypted form.
            return@let SmackRequestFactory.createWriteWordRequests(
                mailbox,
                MailboxWordIndex.ENCRYPTION_SEED_WORD_INDEX,
                encryptedRawPayload
            )
        } ?: rawPayload

    // Each request writes one 4-byte word
    val payloadSizeBytes: UShort
        get() = (requests.size * WORD_SIZE_BYTES).toUShort()
}
