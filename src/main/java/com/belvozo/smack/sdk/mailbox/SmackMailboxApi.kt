/*
 * Implements MailboxApi for a connected chip, passing word access, app function calls and the
 * message-valid command straight to a MailboxController built from the same client and SmackApi.
 * Data point reads and writes build a read or write descriptor and wrap it in a
 * DataPointRequestsTransformer. The controller then processes those requests before the header is
 * read and validated, and a read fetches its data only after that check passes. Every data point
 * failure is logged through the client's NFC logger and rethrown unchanged. Firmware name, version
 * and UID are plain data point reads with a byte conversion on top.
 */
package com.belvozo.smack.sdk.mailbox

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointLoggingExtensions.loggingString
import com.belvozo.smack.sdk.mailbox.datapoint.MailboxDataPoint
import com.belvozo.smack.sdk.mailbox.request.descriptor.DataPointReadRequestDescriptor
import com.belvozo.smack.sdk.mailbox.request.descriptor.DataPointWriteRequestDescriptor
import com.belvozo.smack.sdk.mailbox.request.transformer.DataPointRequestsTransformer
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions
import com.belvozo.smack.sdk.nfc.communication.toShortHexString
import com.belvozo.smack.sdk.smack.DefaultSmackApi
import com.belvozo.smack.sdk.smack.SmackApi
import com.belvozo.smack.sdk.smack.SmackClient
import com.belvozo.smack.sdk.smack.charge.ChargeLevel
import com.belvozo.smack.sdk.smack.charge.ChargeLevelController
import com.belvozo.smack.sdk.smack.response.SmackResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * provides access to the data objects stored on the chip
 */
internal class SmackMailboxApi(
    private val smackClient: SmackClient,
    private val smackApi: SmackApi = DefaultSmackApi(smackClient)
) : MailboxApi {
    /**
     * Receives this while the object is still being built, before mailboxController below is
     * assigned, so its constructor must not call back into this class.
     */
    private val chargeLevelController = ChargeLevelController(this)
    private val mailboxController = MailboxController(smackClient, smackApi)

    /**
     * gets the connected Mailbox, or null if nothing is connected
     */
    override val mailbox: Flow<SmackMailbox?> = smackClient.isConnected.map { isConnected ->
        if (isConnected) mailboxController.getMailbox() else null
    }

    /**
     * Word access delegates directly, without the logging and rethrow used for data points.
     */
    override suspend fun readWord(mailbox: SmackMailbox, index: Int) =
        mailboxController.readWord(mailbox, index)

    override suspend fun writeWord(
        mailbox: SmackMailbox,
        word: ByteArray,
        index: Int
    ) = mailboxController.writeWord(mailbox, word, index)

    override suspend fun sendMailboxMessageValidCommand() =
        mailboxController.sendMailboxMessageValidCommand()

    override suspend fun readDataPoint(
        mailbox: SmackMailbox,
        dataPoint: DataPoint,
        bufferSize: Byte?,
        encryptionDecryptionKey: ByteArray?
    ): ByteArray {
        try {
            return DataPointRequestsTransformer(
                mailbox,
                DataPointReadRequestDescriptor(dataPoint, bufferSize, encryptionDecryptionKey)
            ).also {
                // Requests must be processed before the header is read, since the header read and
                // the data read both come after this step.
                mailboxController.processDataPointRequests(it)
            }.let {
                mailboxController
                    .readHeader(mailbox)
                    .apply {
                        // Throws on a bad header, so neither the read log line nor the data read
                        // happens then.
                        mailboxController.validateHeaderResponseOrThrow(this)
                        smackClient.nfcLogger.logInfo(">> Reading ${dataPoint.loggingString}")
                    }
                    .let { header ->
                        mailboxController.readDataPointData(
                            mailbox, header, it.dataPointRequest, encryptionDecryptionKey
                        ).also {
                            // Here it is the returned data bytes, not the transformer, which is
                            // still reached as it.dataPointRequest one scope up.
                            smackClient.nfcLogger.logInfo("<< ${dataPoint.loggingString} Response: ${it.toShortHexString()}")
                        }
                    }
            }
        } catch (exception: Exception) {
            smackClient.nfcLogger.logError("Couldn't read data point", exception)
            // The original exception goes up to the caller after logging, so callers still see the
            // real cause.
            throw exception
        }
    }

    override suspend fun writeDataPoint(
        mailbox: SmackMailbox,
        dataPoint: DataPoint,
        data: ByteArray,
        encryptionKey: ByteArray?
    ) = try {
        DataPointRequestsTransformer(
            mailbox, DataPointWriteRequestDescriptor(dataPoint, data, encryptionKey)
        ).also {
            smackClient.nfcLogger.logInfo(">> Writing ${dataPoint.loggingString} Data: ${data.toShortHexString()}")
        }.let {
            // The result of processDataPointRequests becomes the value of writeDataPoint; the
            // header read that follows is only checked and then discarded.
            mailboxController.processDataPointRequests(it).also {
                smackClient.nfcLogger.logInfo("<< ${dataPoint.loggingString}")
            }
        }.also {
            mailboxController
                .readHeader(mailbox)
                .also {
                    // A write counts as failed if this header check throws, even though the
                    // requests were already sent.
                    mailboxController.validateHeaderResponseOrThrow(it)
                }
        }
    } catch (exception: Exception) {
        smackClient.nfcLogger.logError("Couldn't write data point $dataPoint", exception)
        throw exception
    }

    override suspend fun callAppFunction(
        mailbox: SmackMailbox,
        index: Byte,
        data: ByteArray
    ) = mailboxController.callAppFunction(mailbox, index, data)

    /**
     * Asks for a 40-byte buffer and decodes each byte as one US-ASCII character.
     */
    override suspend fun getFirmwareName(
        mailbox: SmackMailbox,
        encryptionDecryptionKey: ByteArray?
    ): String =
        readDataPoint(
            mailbox,
            MailboxDataPoint.FIRMWARE_NAME,
            40,
            encryptionDecryptionKey
        ).let { String(it, Charsets.US_ASCII) }

    /**
     * Each byte prints as a signed number, so [1, 2, 3] gives "1.2.3" and a byte 0x81 gives
     * "-127".
     */
    override suspend fun getFirmwareVersion(
        mailbox: SmackMailbox,
        encryptionDecryptionKey: ByteArray?
    ): String =
        readDataPoint(mailbox, MailboxDataPoint.FIRMWARE_VERSION, null, encryptionDecryptionKey)
            .joinToString(".") { it.toString() }

    override suspend fun getUid(mailbox: SmackMailbox) =
        with(ByteArrayWordExtensions) {
            // Read without a key; toULong keeps the bits, so a Long of -1 becomes
            // 18446744073709551615.
            readDataPoint(mailbox, MailboxDataPoint.UID, null, null).doubleWordToLong().toULong()
        }

    /**
     * Goes through chargeLevelController, which was given this instance and a key that must not be
     * null here.
     */
    override suspend fun getChargeLevel(
        mailbox: SmackMailbox,
        encryptionDecryptionKey: ByteArray
    ) = chargeLevelController.getChargeLevel(mailbox, encryptionDecryptionKey)
}
