/*
 * Carries mailbox traffic over SmackApi: it finds the mailbox from a fixed chip word, reads and
 * writes words relative to it, and sends data point and app function requests followed by the
 * message-valid command. Every message-valid response goes through the validator before it is
 * returned, and a read that comes back without a word raises ProtocolException. Reading an answer
 * starts with readHeader, whose size and flags readDataPointData then uses to fetch, decrypt and
 * cut out the data.
 */
package com.belvozo.smack.sdk.mailbox

import com.belvozo.smack.sdk.cryptography.Cryptography
import com.belvozo.smack.sdk.mailbox.request.DataPointRequest
import com.belvozo.smack.sdk.mailbox.request.transformer.CallAppFunctionRequestsTransformer
import com.belvozo.smack.sdk.mailbox.request.transformer.DataPointRequestsTransformer
import com.belvozo.smack.sdk.mailbox.request.transformer.MailboxWordIndex
import com.belvozo.smack.sdk.mailbox.response.DataPointHeaderResponse
import com.belvozo.smack.sdk.mailbox.response.HeaderResponse
import com.belvozo.smack.sdk.mailbox.validator.MailboxValidator
import com.belvozo.smack.sdk.nfc.communication.WORD_SIZE_BYTES
import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.smack.SmackApi
import com.belvozo.smack.sdk.smack.SmackClient
import com.belvozo.smack.sdk.smack.exception.ProtocolException
import com.belvozo.smack.sdk.smack.request.MailboxMessageValidRequest
import com.belvozo.smack.sdk.smack.request.ReadWordSmackRequest
import com.belvozo.smack.sdk.smack.request.WriteWordSmackRequest
import com.belvozo.smack.sdk.smack.response.SmackResponse

/**
 * Sends the mailbox's requests through the [smackApi] and checks the chip's answers.
 */
@OptIn(ExperimentalUnsignedTypes::class)
internal class MailboxController(
    private val smackClient: SmackClient,
    private val smackApi: SmackApi
) {
    private val validator = MailboxValidator()

    /**
     * The mailbox address is read from the one chip word that holds it.
     */
    suspend fun getMailbox(): SmackMailbox =
        SmackMailbox(readWordAt(MAILBOX_ADDRESS_WORD_ADDRESS))
            .also { smackClient.nfcLogger.logVerbose("Mailbox found at ${it.mailboxAddress.toHexString()}") }

    /**
     * index counts words from the mailbox start; wordAddress turns it into the chip address.
     */
    suspend fun readWord(mailbox: SmackMailbox, index: Int): ByteArray = readWordAt(mailbox.wordAddress(index))

    /**
     * The response is returned as is, with no validator check here.
     */
    suspend fun writeWord(mailbox: SmackMailbox, word: ByteArray, index: Int): SmackResponse =
        smackApi.sendRequest(WriteWordSmackRequest(mailbox.wordAddress(index), word))

    /**
     * The check runs inside also, so a failing response throws and is never returned.
     */
    suspend fun sendMailboxMessageValidCommand(): SmackResponse =
        smackApi.sendRequest(MailboxMessageValidRequest())
            .also { validator.validateMailboxMessageValidResponseOrThrow(it) }

    /**
     * All words are written before the message-valid command, which tells the chip the mailbox
     * holds a complete message.
     */
    suspend fun processDataPointRequests(transformer: DataPointRequestsTransformer): SmackResponse {
        smackApi.sendRequests(transformer.requests)
        return sendMailboxMessageValidCommand()
    }

    /**
     * HeaderResponse is parsed from this single word.
     */
    suspend fun readHeader(mailbox: SmackMailbox) = HeaderResponse(readWord(mailbox, MailboxWordIndex.HEADER_WORD_INDEX))

    fun validateHeaderResponseOrThrow(header: HeaderResponse) = validator.validateHeaderResponseOrThrow(header)

    /**
     * Reads the payload the header announces, decrypts it when the header says so, checks its
     * data point word and returns as many data bytes as that word gives.
     */
    suspend fun readDataPointData(
        mailbox: SmackMailbox,
        header: HeaderResponse,
        dataPointRequest: DataPointRequest,
        key: ByteArray?
    ): ByteArray {
        // Runs before any payload word is read; the decryption below uses key!!, which throws if
        // key is null.
        validator.validateHeaderAndDecryptionKeyOrThrow(header, key)
        // Ceiling division: with 4-byte words a dataSize of 10 needs 3 words, 12 bytes.
        val wordCount = (header.dataSize.toInt() + WORD_SIZE_BYTES - 1) / WORD_SIZE_BYTES
        // Words are read from the encryption seed word on, so payload offset 0 is that word; when
        // encrypted, the whole payload is decrypted at once.
        val payload = (0 until wordCount).fold(byteArrayOf()) { bytes, wordIndex ->
            bytes + readWord(mailbox, MailboxWordIndex.ENCRYPTION_SEED_WORD_INDEX + wordIndex)
        }.let { if (HeaderFlag.isEncrypted(header.flags)) Cryptography.decryptFromXORed16ByteBlocks(it, key!!) else it }

        // Offsets count from the seed word, so the data starts after the seed and data point
        // words.
        val dataStart = payloadOffset(MailboxWordIndex.DATA_WORD_INDEX)
        // The data point header is the bytes between the data point word and the data word.
        val dataPointHeader = DataPointHeaderResponse(
            payload.sliceArray(payloadOffset(MailboxWordIndex.DATA_POINT_WORD_INDEX) until dataStart)
        )
        // Compares the answered data point with the requested one before any data is returned.
        validator.validateDataPointHeaderResponseOrThrow(dataPointRequest, dataPointHeader)
        // The size byte is masked to 0 to 255, so 0xC8 gives 200 rather than a negative size;
        // sliceArray throws if that runs past the payload read.
        return payload.sliceArray(dataStart until dataStart + (dataPointHeader.dataSize.toInt() and 0xFF))
    }

    /**
     * The data is checked before anything is written, so rejected data sends no frame.
     */
    suspend fun callAppFunction(mailbox: SmackMailbox, index: Byte, data: ByteArray): SmackResponse {
        validator.validateAppFunctionDataOrThrow(data)
        smackApi.sendRequests(CallAppFunctionRequestsTransformer(mailbox, index, data).callAppFunctionRequests)
        return sendMailboxMessageValidCommand()
    }

    /**
     * (wordIndex minus the seed word index) times the word size; the seed word itself maps to 0.
     */
    private fun payloadOffset(wordIndex: Int) = (wordIndex - MailboxWordIndex.ENCRYPTION_SEED_WORD_INDEX) * WORD_SIZE_BYTES

    /**
     * A response with no word becomes ProtocolException naming the address in hex.
     */
    private suspend fun readWordAt(wordAddress: ByteArray): ByteArray =
        smackApi.sendRequest(ReadWordSmackRequest(wordAddress)).word
            ?: throw ProtocolException("The chip returned no word for address ${wordAddress.toHexString()}.")

    /**
     * The address word is fixed, independent of any mailbox.
     */
    companion object {
        /**
         * The chip word that holds the mailbox's address.
         */
        val MAILBOX_ADDRESS_WORD_ADDRESS = byteArrayOf(0x00, 0x00, 0x00, 0x00)
    }
}
