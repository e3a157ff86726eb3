/*
 * STAND-IN, not part of the library: a simulated SmAcK lock tag. The real device, a SmAcK NFC chip
 * running the lock firmware, can't be had here, so this class plays it in memory for the example
 * and the tests. It answers the SmAcK frames the library sends and keeps the lock's state.
 */
package com.belvozo.smack.sdk.stubs

import com.belvozo.smack.sdk.application.lock.SmackLockController
import com.belvozo.smack.sdk.application.lock.datapoint.LockControl
import com.belvozo.smack.sdk.application.lock.datapoint.LockDataPoint
import com.belvozo.smack.sdk.application.lock.datapoint.LockKeyStoreCommand
import com.belvozo.smack.sdk.application.lock.datapoint.SessionType
import com.belvozo.smack.sdk.application.lock.motorcontrol.MotorControlDataPoint
import com.belvozo.smack.sdk.common.RandomByteArrayFactory
import com.belvozo.smack.sdk.cryptography.Cryptography
import com.belvozo.smack.sdk.mailbox.HeaderFlag
import com.belvozo.smack.sdk.mailbox.MailboxController
import com.belvozo.smack.sdk.mailbox.MailboxWordFactory
import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointAction
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointType
import com.belvozo.smack.sdk.mailbox.datapoint.MailboxDataPoint
import com.belvozo.smack.sdk.mailbox.request.DataPointRequest
import com.belvozo.smack.sdk.mailbox.request.HeaderRequest
import com.belvozo.smack.sdk.mailbox.request.transformer.MailboxWordIndex
import com.belvozo.smack.sdk.mailbox.response.DataPointHeaderResponse
import com.belvozo.smack.sdk.mailbox.response.HeaderResponse
import com.belvozo.smack.sdk.nfc.NfcConnection
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.doubleWordToLong
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.halfWordToUShort
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.sliceWordsPadded
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toDoubleWord
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toHalfWord
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toWord
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.wordToInt32
import com.belvozo.smack.sdk.smack.command.SmackCommand
import com.belvozo.smack.sdk.smack.command.SmackCommandResponse
import com.belvozo.smack.sdk.smack.request.SmackRequest
import com.belvozo.smack.sdk.smack.response.MailboxMessageValidReturnCode
import java.io.IOException

class SimulatedSmackLockTag(
    private val lockId: Long,
    private val supervisorKey: ByteArray,
    private val firmwareName: String = "SmAcK Lock",
    private val firmwareVersion: ByteArray = byteArrayOf(1, 4, 0, 2),
    private val uid: Long = 0x04A1B2C3D4E5F607L,
    private val chargeRaw: UShort = 2700u,
    private val chargeRawThreshold: UShort = 3600u
) : NfcConnection {

    private class LogEntry(val date: Long, val user: String, val status: ByteArray)

    @Volatile
    private var connected = false
    private val memory = HashMap<Int, ByteArray>()
    private val mailboxAddress = 0x100
    private var lastWrittenWordIndex = 0

    private var sessionType: SessionType? = null
    private var sessionDate = 0L
    private var sessionUser = ""
    private var pendingLockKey: ByteArray? = null
    private var armed: ByteArray? = null
    private var movement: LockControl? = null
    private var progress = 0
    private val log = mutableListOf<LogEntry>()
    private var selectedLogIndex = 0

    /** Frames received since the tag was created. */
    var frameCount = 0
        private set
    var storedLockKey: ByteArray? = null
        private set
    var userCount = 0
        private set
    var position: LockControl? = null
        private set
    val motorWrites = mutableListOf<Pair<DataPoint, ByteArray>>()
    /** Calls of app functions other than 0, with the mailbox words written after the call word. */
    val appFunctionCalls = mutableListOf<Pair<Int, ByteArray>>()

    init {
        memory[MailboxController.MAILBOX_ADDRESS_WORD_ADDRESS.wordToInt32()] = mailboxAddress.toWord()
    }

    override fun connect() {
        connected = true
    }

    /** The tag leaves the field: every frame after it fails. */
    override fun disconnect() {
        connected = false
    }

    override fun isConnected() = connected

    @Synchronized
    override fun sendByteArray(command: ByteArray): ByteArray {
        if (!connected) throw IOException("Tag was lost.")
        frameCount++
        val frame = command.copyOf(SmackRequest.FRAME_SIZE_BYTES)
        val smackCommand = SmackCommand.entries.firstOrNull { it.value == frame[0] } ?: return NOT_ACKNOWLEDGED
        val address = frame.sliceArray(1..4).wordToInt32()
        val word = when (smackCommand) {
            SmackCommand.START_SMACK_PROTOCOL -> ByteArray(4)
            SmackCommand.READ_WORD -> memory[address] ?: mailboxIndex(address)?.let { ByteArray(4) } ?: return NOT_ACKNOWLEDGED
            SmackCommand.WRITE_WORD -> {
                val index = mailboxIndex(address) ?: return NOT_ACKNOWLEDGED
                memory[address] = frame.sliceArray(5..8)
                lastWrittenWordIndex = maxOf(lastWrittenWordIndex, index)
                ByteArray(4)
            }
            SmackCommand.SEND_MESSAGE -> byteArrayOf(processMailbox().value, 0, 0, 0).also { lastWrittenWordIndex = 0 }
        }
        return byteArrayOf(SmackCommandResponse.entries.first { it.relatedSmackCommand == smackCommand }.value) + word
    }

    private fun mailboxIndex(address: Int) =
        ((address - mailboxAddress) / 4).takeIf { address >= mailboxAddress && it < MAILBOX_WORDS && address % 4 == 0 }

    private fun mailboxWord(index: Int) = memory[mailboxAddress + 4 * index] ?: ByteArray(4)

    private fun writeMailbox(startIndex: Int, bytes: ByteArray) =
        bytes.sliceWordsPadded { index, word -> memory[mailboxAddress + 4 * (startIndex + index)] = word }

    private fun processMailbox(): MailboxMessageValidReturnCode {
        val call = mailboxWord(MailboxWordIndex.CALL_APP_FUNCTION_WORD_INDEX)
        val index = call[3].toInt()
        // The library's own word for that index; an index outside 0 to 15 has none.
        val validCall = runCatching { MailboxWordFactory.createCallAppFunction(call[3]) }.getOrNull()
        if (!call.contentEquals(validCall)) return MailboxMessageValidReturnCode.NO_VALID_COMMAND
        if (index == DATA_POINT_APP_FUNCTION) {
            answerDataPointRequest()
        } else {
            appFunctionCalls += index to (1..lastWrittenWordIndex).fold(byteArrayOf()) { data, i -> data + mailboxWord(i) }
        }
        return MailboxMessageValidReturnCode.CALL_APP_FUNCTION
    }

    /** App function 0: the data point request in the mailbox, answered in the same words. */
    private fun answerDataPointRequest() {
        val header = HeaderResponse(mailboxWord(MailboxWordIndex.HEADER_WORD_INDEX))
        val encrypted = HeaderFlag.isEncrypted(header.flags)
        val key = when (sessionType.takeIf { encrypted }) {
            SessionType.SUPERVISOR -> supervisorKey
            SessionType.USER -> storedLockKey
            null -> null
        }
        if (encrypted && key == null) return answerError(encrypted, HeaderFlag.ERROR_INVALID_DATA)
        val words = (header.dataSize.toInt() + 3) / 4
        val payload = (0 until words)
            .fold(byteArrayOf()) { bytes, i -> bytes + mailboxWord(MailboxWordIndex.ENCRYPTION_SEED_WORD_INDEX + i) }
            .let { if (key != null) Cryptography.decryptFromXORed16ByteBlocks(it, key) else it }
        if (payload.size < 8) return answerError(encrypted, HeaderFlag.ERROR_INVALID_DATA)
        val dataPointWord = payload.sliceArray(4 until 8)
        val requested = DataPointHeaderResponse(dataPointWord)
        val dataPoint = DATA_POINTS.firstOrNull { it.value == requested.dataPointValue }
            ?: return answerError(encrypted, HeaderFlag.ERROR_DATA_POINT_NOT_DEFINED)
        val size = requested.dataSize.toInt() and 0xFF
        val type = dataPoint.dataType
        val answer = when {
            !encrypted && dataPoint !in PLAIN_DATA_POINTS -> null
            dataPointWord[0] == type.readValue -> read(dataPoint)?.let { value ->
                if (type == DataPointType.STRING) {
                    val string = value.copyOf(minOf(size, value.size))
                    DataPointRequest(ByteArray(4), dataPoint, string.size.toByte(), DataPointAction.READ).word + string
                } else dataPointWord + value.copyOf(size)
            }
            dataPointWord[0] == type.writeValue && payload.size >= 8 + size && (type.length?.toInt() ?: size) == size ->
                dataPointWord.takeIf { write(dataPoint, payload.sliceArray(8 until 8 + size)) }
            else -> null
        } ?: return answerError(encrypted, HeaderFlag.ERROR_INVALID_DATA)

        val response = RandomByteArrayFactory.createWord() + answer
        val answerPayload = if (key != null) Cryptography.encryptToXORed16ByteBlocks(response, key) else response
        writeMailbox(MailboxWordIndex.ENCRYPTION_SEED_WORD_INDEX, answerPayload)
        writeHeader(answerPayload.size, encrypted, HeaderFlag.RESPONSE_VALID)
    }

    private fun answerError(encrypted: Boolean, error: HeaderFlag) = writeHeader(0, encrypted, error)

    private fun writeHeader(size: Int, encrypted: Boolean, flag: HeaderFlag) {
        val flags = listOfNotNull(flag, HeaderFlag.PAYLOAD_IS_ENCRYPTED.takeIf { encrypted })
        val headerAddress = mailboxAddress + 4 * MailboxWordIndex.HEADER_WORD_INDEX
        memory[headerAddress] = HeaderRequest(headerAddress.toWord(), size.toUShort(), *flags.toTypedArray()).word
    }

    private fun read(dataPoint: DataPoint): ByteArray? = when (dataPoint) {
        MailboxDataPoint.FIRMWARE_NAME -> firmwareName.toByteArray(Charsets.US_ASCII)
        MailboxDataPoint.FIRMWARE_VERSION -> firmwareVersion
        MailboxDataPoint.UID -> uid.toDoubleWord()
        MailboxDataPoint.CHARGE_RAW_THRESHOLD -> chargeRawThreshold.toHalfWord()
        MailboxDataPoint.CHARGE_RAW -> chargeRaw.toHalfWord()
        LockDataPoint.LOCK_ID -> lockId.toDoubleWord()
        LockDataPoint.USER_COUNT -> byteArrayOf(userCount.toByte())
        LockDataPoint.LOCK_KEY_CHECK -> pendingLockKey?.takeIf { sessionType == SessionType.SUPERVISOR }
            ?.let { Cryptography.encrypt16Byte(lockId.toDoubleWord() + lockId.toDoubleWord(), it) }
        LockDataPoint.CONTROL_PROGRESS -> byteArrayOf(advanceMovement().toByte())
        LockDataPoint.LOG_COUNT -> log.size.toUShort().toHalfWord()
        LockDataPoint.LOG_DATE -> selectedLogEntry()?.date?.toDoubleWord()
        LockDataPoint.LOG_USER -> selectedLogEntry()?.user?.toByteArray(Charsets.UTF_8)
        LockDataPoint.LOG_STATUS -> selectedLogEntry()?.status
        is MotorControlDataPoint -> motorWrites.lastOrNull { it.first == dataPoint }?.second
        else -> null
    }

    /** Returns whether the lock took the write. */
    private fun write(dataPoint: DataPoint, data: ByteArray): Boolean {
        val supervisor = sessionType == SessionType.SUPERVISOR
        when (dataPoint) {
            LockDataPoint.USER_SELECT -> {
                sessionType = SessionType.entries.firstOrNull { it.value.contentEquals(data) } ?: return false
                sessionDate = 0L
                sessionUser = ""
            }
            LockDataPoint.DATE -> sessionDate = data.doubleWordToLong()
            LockDataPoint.USER_NAME -> sessionUser = String(data, Charsets.UTF_8)
            LockDataPoint.LOCK_KEY -> pendingLockKey = data.takeIf { supervisor && it.size == 16 } ?: return false
            LockDataPoint.LOCK_KEY_STORE -> {
                if (!supervisor || !data.contentEquals(LockKeyStoreCommand.value) || pendingLockKey == null) return false
                storedLockKey = pendingLockKey
                userCount = 1
            }
            LockDataPoint.ARM -> armed = data
            LockDataPoint.CONTROL -> {
                if (!data.contentEquals(armed)) return false
                movement = LockControl.entries.firstOrNull { it.value.contentEquals(data) } ?: return false
                progress = 0
                armed = null
            }
            LockDataPoint.LOG_SELECT -> selectedLogIndex = data.halfWordToUShort().toInt().takeIf { it < log.size } ?: return false
            is MotorControlDataPoint -> motorWrites += dataPoint to data
            else -> return false
        }
        return true
    }

    /** Each progress read moves the motor a quarter; at 100 % the movement is logged. */
    private fun advanceMovement(): Int {
        val control = movement ?: return progress
        progress = minOf(SmackLockController.HUNDRED_PERCENT, progress + SmackLockController.HUNDRED_PERCENT / 4)
        if (progress == SmackLockController.HUNDRED_PERCENT) {
            position = control
            movement = null
            log += LogEntry(sessionDate, sessionUser, control.value)
        }
        return progress
    }

    /** Index 0 is the newest entry. */
    private fun selectedLogEntry() = log.getOrNull(log.size - 1 - selectedLogIndex)

    companion object {
        private const val MAILBOX_WORDS = 32
        private const val DATA_POINT_APP_FUNCTION = 0
        private val NOT_ACKNOWLEDGED = byteArrayOf(0x00)
        private val DATA_POINTS: List<DataPoint> =
            MailboxDataPoint.entries + LockDataPoint.entries + MotorControlDataPoint.entries
        private val PLAIN_DATA_POINTS: List<DataPoint> =
            MailboxDataPoint.entries + listOf(LockDataPoint.LOCK_ID, LockDataPoint.USER_COUNT, LockDataPoint.USER_SELECT)
    }
}
