/*
 * Assembles the full request list for reading or writing a data point through the mailbox: a call
 * to app function 0, a header, and then the payload from DataPointPayloadRequestsTransformer. The
 * descriptor's data length is validated at construction. The header's size field is taken from the
 * payload transformer, so the header always describes the payload that follows it.
 */
package com.belvozo.smack.sdk.mailbox.request.transformer

import com.belvozo.smack.sdk.common.RandomByteArrayFactory
import com.belvozo.smack.sdk.mailbox.SmackMailbox
import com.belvozo.smack.sdk.mailbox.request.CallAppFunctionRequest
import com.belvozo.smack.sdk.mailbox.request.DataPointRequest
import com.belvozo.smack.sdk.mailbox.request.HeaderRequest
import com.belvozo.smack.sdk.mailbox.request.descriptor.DataPointRequestDescriptor
import com.belvozo.smack.sdk.mailbox.request.descriptor.DataPointRequestDescriptorHeaderFlagExtension
import com.belvozo.smack.sdk.mailbox.validator.DataPointDataValidator

internal class DataPointRequestsTransformer(
    private val mailbox: SmackMailbox,
    private val requestDescriptor: DataPointRequestDescriptor
) {
    /**
     * Created once per transformer, so every payload built by the getters below uses the same seed
     * word.
     */
    private val encryptionSeedWord =
        RandomByteArrayFactory.createWord()

    /**
     * Runs at construction, so an instance exists only for a descriptor whose data length passed
     * the validator, which throws otherwise.
     */
    init {
        DataPointDataValidator().validateDataLengthOrThrow(requestDescriptor)
    }

    private val callAppFunctionRequest get() = CallAppFunctionRequest(
        wordAddress = mailbox.wordAddress(MailboxWordIndex.CALL_APP_FUNCTION_WORD_INDEX),
        appFunctionIndex = 0
    )

    val dataPointRequest get() = DataPointRequest(
        wordAddress = mailbox.wordAddress(MailboxWordIndex.DATA_POINT_WORD_INDEX),
        dataPoint = requestDescriptor.dataPoint,
        dataSize = requestDescriptor.dataLengthToReadOrWrite,
        dataPointAction = requestDescriptor.dataPointAction
    )

    /**
     * A new payload transformer is built on each access. The header and requests each build one,
     * so the payload, including any encryption, is computed twice when both are used.
     */
    private val payloadRequestsTransformer get() = DataPointPayloadRequestsTransformer(
        mailbox = mailbox,
        dataToWrite = requestDescriptor.dataToWrite,
        encryptionKey = requestDescriptor.encryptionKey,
        encryptionSeedWord = encryptionSeedWord,
        dataPointRequest = dataPointRequest
    )

    /**
     * The size counts only the payload words (seed, data point, data), not the call or header
     * words.
     */
    private val headerRequest get() = HeaderRequest(
        wordAddress = mailbox.wordAddress(MailboxWordIndex.HEADER_WORD_INDEX),
        dataSize = payloadRequestsTransformer.payloadSizeBytes,
        flags = DataPointRequestDescriptorHeaderFlagExtension.getHeaderFlags(requestDescriptor).toTypedArray()
    )

    /**
     * The order matches the mailbox word indices: call at 0, header at 1, and the payload from 2
     * onward.
     */
    val requests get() = listOf(
        callAppFunctionRequest,
        headerRequest,
    ) + payloadRequestsTransformer.requests

}
