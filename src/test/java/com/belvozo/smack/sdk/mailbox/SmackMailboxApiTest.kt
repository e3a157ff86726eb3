/*
 * Runs SmackMailboxApi end to end against a simulated lock tag reached through a connected client.
 * The tests cover mailbox discovery, raw word access, app function calls, plain and encrypted data
 * point access, the mapping of refusals to exceptions, and the decoded chip information getters.
 * Each test takes its mailbox from the first non-null value of the api's mailbox flow. Tests that
 * need a session first write USER_SELECT. Several tests compare the tag's frame count before and
 * after a call, which shows that refused arguments never send a frame.
 */
package com.belvozo.smack.sdk.mailbox

import com.belvozo.smack.sdk.LOCK_ID
import com.belvozo.smack.sdk.SUPERVISOR_KEY
import com.belvozo.smack.sdk.application.lock.datapoint.LockDataPoint
import com.belvozo.smack.sdk.application.lock.datapoint.SessionType
import com.belvozo.smack.sdk.application.lock.motorcontrol.MotorControlDataPoint
import com.belvozo.smack.sdk.assertThrowsSuspending
import com.belvozo.smack.sdk.connectedClient
import com.belvozo.smack.sdk.lockTag
import com.belvozo.smack.sdk.mailbox.datapoint.MailboxDataPoint
import com.belvozo.smack.sdk.mailbox.exception.HeaderValidationException
import com.belvozo.smack.sdk.mailbox.exception.MailboxMessageValidResponseException
import com.belvozo.smack.sdk.mailbox.exception.WrongKeyException
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toDoubleWord
import com.belvozo.smack.sdk.nfc.communication.asHexToByteArray
import com.belvozo.smack.sdk.smack.DefaultSmackClient
import com.belvozo.smack.sdk.smack.exception.DataValidationException
import com.belvozo.smack.sdk.smack.response.MailboxMessageValidReturnCode
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SmackMailboxApiTest {
    private val tag = lockTag()
    /**
     * The supervisor key as bytes, passed wherever a data point must travel encrypted in the
     * supervisor session.
     */
    private val supervisorKey = SUPERVISOR_KEY.asHexToByteArray()

    private suspend fun mailboxApi(): MailboxApi = SmackMailboxApi(connectedClient(tag))

    /**
     * Waits for a mailbox, then writes the supervisor session type to USER_SELECT without a key,
     * and returns the mailbox so the caller keeps using it.
     */
    private suspend fun MailboxApi.openSupervisorSession() =
        mailbox.filterNotNull().first().also { writeDataPoint(it, LockDataPoint.USER_SELECT, SessionType.SUPERVISOR.value) }

    @Test
    fun `the mailbox flow gives the chip's mailbox when connected and a written word reads back`() = runBlocking<Unit> {
        // The client starts without any tag, so the first value of the mailbox flow is null.
        val client = DefaultSmackClient(connectionPollingInterval = 10)
        val api = SmackMailboxApi(client)
        assertNull(api.mailbox.first())

        // Once the tag is handed over, the flow yields a mailbox that the next line waits for.
        client.onNewConnection(tag)
        val mailbox = api.mailbox.filterNotNull().first()
        api.writeWord(mailbox, byteArrayOf(9, 8, 7, 6), 5)

        // The mailbox address read from the chip is 0x00000100, in big-endian byte order.
        assertArrayEquals(byteArrayOf(0, 0, 1, 0), mailbox.mailboxAddress)
        assertArrayEquals(byteArrayOf(9, 8, 7, 6), api.readWord(mailbox, 5))
        // Nothing valid is in the call word yet, so the command is refused, and the exception
        // carries NO_VALID_COMMAND.
        val refused = assertThrowsSuspending<MailboxMessageValidResponseException> { api.sendMailboxMessageValidCommand() }
        assertEquals(MailboxMessageValidReturnCode.NO_VALID_COMMAND, refused.returnCode)
        // The call word for app function 3, written at index 0, makes the next message valid
        // command succeed, and the tag records the call.
        api.writeWord(mailbox, MailboxWordFactory.createCallAppFunction(3), 0)
        assertEquals(MailboxMessageValidReturnCode.CALL_APP_FUNCTION, MailboxMessageValidReturnCode.fromResponse(api.sendMailboxMessageValidCommand()))
        assertEquals(3, tag.appFunctionCalls.single().first)
    }

    @Test
    fun `an app function call reaches the chip with its index and data`() = runBlocking<Unit> {
        val api = mailboxApi()
        // 64 bytes is the largest data the next test allows.
        val data = ByteArray(64) { it.toByte() }

        api.callAppFunction(api.mailbox.filterNotNull().first(), 15, data)

        assertEquals(15, tag.appFunctionCalls.single().first)
        assertArrayEquals(data, tag.appFunctionCalls.single().second)
    }

    @Test
    fun `an app function index outside 0 to 15 or data over 64 bytes is refused before sending`() = runBlocking<Unit> {
        val api = mailboxApi()
        val mailbox = api.mailbox.filterNotNull().first()
        // The frame count before the refused calls; an unchanged count afterwards proves the
        // checks run before anything is sent.
        val sent = tag.frameCount

        // 16 is one past the highest index, and 65 bytes is one past the data limit.
        assertThrowsSuspending<IllegalArgumentException> { api.callAppFunction(mailbox, 16, byteArrayOf()) }
        assertThrowsSuspending<IllegalArgumentException> { api.callAppFunction(mailbox, 1, ByteArray(65)) }
        assertEquals(sent, tag.frameCount)
    }

    @Test
    fun `data points round trip plain and encrypted`() = runBlocking<Unit> {
        val api = mailboxApi()
        val mailbox = api.openSupervisorSession()
        val voltage = byteArrayOf(0x0C, 0xE4.toByte())

        // Passing the supervisor key makes this write encrypted, while the LOCK_ID read below goes
        // plain.
        api.writeDataPoint(mailbox, MotorControlDataPoint.CLAMPING_VOLTAGE, voltage, supervisorKey)

        // Read without a key, LOCK_ID comes back as the 8-byte big-endian double word of LOCK_ID.
        assertArrayEquals(LOCK_ID.toDoubleWord(), api.readDataPoint(mailbox, LockDataPoint.LOCK_ID))
        assertArrayEquals(voltage, api.readDataPoint(mailbox, MotorControlDataPoint.CLAMPING_VOLTAGE, encryptionKey = supervisorKey))
    }

    @Test
    fun `a wrong key or a refused request ends in the matching exception`() = runBlocking<Unit> {
        val api = mailboxApi()
        val mailbox = api.openSupervisorSession()

        assertThrowsSuspending<WrongKeyException> {
            // A 16-byte key other than the session's supervisor key must surface as
            // WrongKeyException.
            api.readDataPoint(mailbox, MailboxDataPoint.UID, encryptionKey = ByteArray(16))
        }
        val refused = assertThrowsSuspending<HeaderValidationException> {
            // The tag refuses this plain ARM write, and the exception carries the response
            // header's flags, here ERROR_INVALID_DATA alone.
            api.writeDataPoint(mailbox, LockDataPoint.ARM, byteArrayOf(1))
        }
        assertEquals(listOf(HeaderFlag.ERROR_INVALID_DATA), refused.flags)
    }

    @Test
    fun `a wrong write length or a string read without buffer size is refused before sending`() = runBlocking<Unit> {
        val api = mailboxApi()
        val mailbox = api.mailbox.filterNotNull().first()
        val sent = tag.frameCount

        assertThrowsSuspending<DataValidationException> {
            // USER_SELECT has a fixed length, so two bytes fail validation in the api before any
            // frame is sent.
            api.writeDataPoint(mailbox, LockDataPoint.USER_SELECT, byteArrayOf(1, 2))
        }
        // FIRMWARE_NAME is a string data point, and reading it without a buffer size throws
        // IllegalArgumentException.
        assertThrowsSuspending<IllegalArgumentException> { api.readDataPoint(mailbox, MailboxDataPoint.FIRMWARE_NAME) }
        assertEquals(sent, tag.frameCount)
    }

    @Test
    fun `chip information comes back decoded`() = runBlocking<Unit> {
        val api = mailboxApi()
        val mailbox = api.openSupervisorSession()

        // A null key reads the name unencrypted.
        assertEquals("Test Lock", api.getFirmwareName(mailbox, null))
        assertEquals("2.0.1.9", api.getFirmwareVersion(mailbox, supervisorKey))
        // The UID comes back as an unsigned 64-bit value built from the 8 bytes.
        assertEquals(0x04_11_22_33_44_55_66_77uL, api.getUid(mailbox))
        val charge = api.getChargeLevel(mailbox, supervisorKey)
        // A charge of 900 against a maximum of 3600 gives 900 * 100 / 3600 = 25 percent.
        assertEquals(listOf(900, 3600, 25), listOf(charge.currentCharge.toInt(), charge.maxCharge.toInt(), charge.percentage))
    }
}
