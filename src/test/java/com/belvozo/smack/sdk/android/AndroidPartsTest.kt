/*
 * Runs under Robolectric with a shadow NfcA that sends transceive calls to a simulated lock tag.
 * It checks the adapter wrapper's foreground dispatch with NFC present and absent, an NfcA
 * connection from connect through one frame to disconnect along with its log lines, and the Logcat
 * logger's tag, priorities and error format.
 */
package com.belvozo.smack.sdk.android

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcA
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.util.Log
import com.belvozo.smack.sdk.fake.log.FakeNfcLogger
import com.belvozo.smack.sdk.lockTag
import com.belvozo.smack.sdk.log.AndroidSmackLogger
import com.belvozo.smack.sdk.log.LogLevel
import com.belvozo.smack.sdk.log.NoOpSmackLogger
import com.belvozo.smack.sdk.smack.command.SmackCommandResponse
import com.belvozo.smack.sdk.smack.request.StartSmackRequest
import com.belvozo.smack.sdk.stubs.ShadowSimulatedNfcA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.IOException

/**
 * The shadow replaces NfcA for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSimulatedNfcA::class])
class AndroidPartsTest {
    /**
     * setup() takes the activity through create, start and resume, giving foreground dispatch a
     * live activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Foreground dispatch needs a mutable PendingIntent so NFC can add the tag extras.
     */
    private val intent = PendingIntent.getActivity(activity, 0, Intent(), PendingIntent.FLAG_MUTABLE)
    private val filters = arrayOf(IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED))
    /**
     * Matches only NfcA tags.
     */
    private val techLists = arrayOf(arrayOf(NfcA::class.java.name))

    @Test
    fun `foreground dispatch is enabled and disabled on the activity's adapter`() {
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val wrapper = AndroidNfcAdapterWrapper()

        // Unit shows the call went through to the adapter; without NFC the next test expects null.
        assertEquals(Unit, wrapper.enableForegroundDispatch(activity, intent, filters, techLists))
        // The shadow records the activity and filters passed to enable and the activity passed to
        // disable.
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        assertSame(activity, adapter.enabledActivity)
        // assertSame: the very array passed in reaches the adapter.
        assertSame(filters, adapter.filters)
        assertEquals(Unit, wrapper.disableForegroundDispatch(activity))
        assertSame(activity, adapter.disabledActivity)
    }

    @Test
    fun `without NFC foreground dispatch returns null`() {
        // With the NFC feature off, both calls return null instead of reaching an adapter.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, false)
        val wrapper = AndroidNfcAdapterWrapper()

        assertNull(wrapper.enableForegroundDispatch(activity, intent, filters, techLists))
        assertNull(wrapper.disableForegroundDispatch(activity))
    }

    @Test
    fun `an NfcA connection connects, transceives to the tag, closes and logs`() {
        // The shadow reads its tag from here, so it must be set before any NfcA traffic.
        val simulatedTag = lockTag().also { ShadowSimulatedNfcA.tag = it }
        // NfcA.get reads SAK and ATQA from these tag extras.
        val extras = Bundle().apply {
            putShort(NfcA.EXTRA_SAK, 0)
            putByteArray(NfcA.EXTRA_ATQA, byteArrayOf(0x44, 0))
        }
        // A mock tag with a 4-byte id and NfcA as its only technology.
        val tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.NFC_A), arrayOf(extras), 0L)
        val logger = FakeNfcLogger()
        val connection = NfcAConnection(NfcA.get(tag), logger)

        connection.connect()
        assertTrue(connection.isConnected())
        // Sends the 9-byte padded start frame through the shadow to the simulated tag.
        val response = connection.sendByteArray(StartSmackRequest().toPaddedByteArray())
        connection.disconnect()

        // The answer's first byte is the return code.
        assertEquals(SmackCommandResponse.START_SMACK_PROTOCOL_ACKNOWLEDGED.value, response[0])
        assertFalse(connection.isConnected())
        // Disconnecting the connection disconnects the simulated tag as well.
        assertFalse(simulatedTag.isConnected())
        // The first three log entries are left unchecked; index 3 must be the connect message.
        assertEquals(LogLevel.VERBOSE to "Connected to NfcA tag $tag", logger.logs[3])
        // Frames are logged in hex, ">>" for sent and "<<" for received.
        assertEquals(LogLevel.DEBUG to ">> 47 00 00 00 00 00 00 00 00", logger.logs[4])
        assertEquals(LogLevel.DEBUG to "<< 48 00 00 00 00", logger.logs[5])
    }

    @Test
    fun `the Android logger writes to Logcat under SmAck at the matching priority`() {
        // Dropped: the assertion below lists only the four Android logger entries.
        NoOpSmackLogger().logInfo("dropped")
        val logger = AndroidSmackLogger()
        logger.logVerbose("v")
        logger.logDebug("d")
        logger.logInfo("i")
        // Error entries put "ERROR:", the exception's class and message, then the text.
        logger.logError("read", IOException("timeout"))

        // Order, priorities and messages must all match.
        assertEquals(
            listOf(Log.VERBOSE to "v", Log.DEBUG to "d", Log.INFO to "i", Log.ERROR to "ERROR: IOException: timeout -> read"),
            ShadowLog.getLogsForTag("SmAck").map { it.type to it.msg }
        )
    }
}
