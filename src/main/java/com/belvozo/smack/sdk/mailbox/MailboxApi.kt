package com.belvozo.smack.sdk.mailbox

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.smack.charge.ChargeLevel
import com.belvozo.smack.sdk.smack.response.SmackResponse
import kotlinx.coroutines.flow.Flow

/**
 * Reads and writes the SmAcK chip's mailbox: its words, its data points and its app functions.
 */
interface MailboxApi {

    /**
     * The mailbox of the connected chip, or null while no chip is connected.
     */
    val mailbox: Flow<SmackMailbox?>

    /**
     * index counts words from the start of the mailbox, not bytes.
     */
    suspend fun readWord(mailbox: SmackMailbox, index: Int): ByteArray

    /**
     * index is a word index relative to the mailbox, as in readWord.
     */
    suspend fun writeWord(mailbox: SmackMailbox, word: ByteArray, index: Int): SmackResponse

    /**
     * Tells the chip that the mailbox holds a complete message and returns its answer.
     */
    suspend fun sendMailboxMessageValidCommand(): SmackResponse

    /**
     * Reads a data point; a string needs a [bufferSize], and with an [encryptionKey] the request
     * and the answer are encrypted.
     */
    suspend fun readDataPoint(
        mailbox: SmackMailbox,
        dataPoint: DataPoint,
        bufferSize: Byte? = null,
        encryptionKey: ByteArray? = null
    ): ByteArray

    suspend fun writeDataPoint(
        mailbox: SmackMailbox,
        dataPoint: DataPoint,
        data: ByteArray,
        encryptionKey: ByteArray? = null
    ): SmackResponse

    /**
     * Calls the app function at [index] (0 to 15) with up to 64 bytes of [data].
     */
    suspend fun callAppFunction(mailbox: SmackMailbox, index: Byte, data: ByteArray): SmackResponse

    suspend fun getFirmwareName(mailbox: SmackMailbox, encryptionDecryptionKey: ByteArray?): String

    suspend fun getFirmwareVersion(mailbox: SmackMailbox, encryptionDecryptionKey: ByteArray?): String

    /**
     * Takes no key, unlike the firmware name and version.
     */
    suspend fun getUid(mailbox: SmackMailbox): ULong

    /**
     * The key is non-null here, so the charge level can't be read without one.
     */
    suspend fun getChargeLevel(mailbox: SmackMailbox, encryptionDecryptionKey: ByteArray): ChargeLevel
}
