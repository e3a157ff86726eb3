/*
 * Tests the connection lifecycle of DefaultSmackClient with simulated tags, how DefaultSmackApi
 * handles acknowledged and unacknowledged requests, and how FakeSmackClient's connect and
 * disconnect drive its isConnected flow. Connection state is observed through isConnected, and
 * each tag's frame count shows which frames reached which tag.
 */
package com.belvozo.smack.sdk.smack

import com.belvozo.smack.sdk.assertThrowsSuspending
import com.belvozo.smack.sdk.connectedClient
import com.belvozo.smack.sdk.fake.smack.FakeSmackClient
import com.belvozo.smack.sdk.lockTag
import com.belvozo.smack.sdk.mailbox.MailboxController
import com.belvozo.smack.sdk.smack.exception.ResponseException
import com.belvozo.smack.sdk.smack.request.ReadWordSmackRequest
import com.belvozo.smack.sdk.smack.request.WriteWordSmackRequest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

class SmackClientTest {
    private val tag = lockTag()

    @Test
    fun `isConnected turns true after connect and protocol start and false once the tag is gone`() = runBlocking<Unit> {
        val client = DefaultSmackClient(connectionPollingInterval = 10)
        // With no tag handed over yet, sending fails with IllegalStateException.
        assertThrowsSuspending<IllegalStateException> { client.sendByteArray(byteArrayOf(0x47)) }
        client.onNewConnection(tag)

        // On the first true value the tag leaves the field, so the flow's next value is false, and
        // take(2) then ends the collection.
        val states = client.isConnected.onEach { if (it) tag.disconnect() }.take(2).toList()

        assertEquals(listOf(true, false), states)
        // The one frame the tag received is the protocol start sent while connecting.
        assertEquals(1, tag.frameCount)
        // Once the tag is gone, a send fails with IOException.
        assertThrowsSuspending<IOException> { client.sendByteArray(byteArrayOf(0x47)) }
    }

    @Test
    fun `a new tag disconnects the old one and takes its requests`() = runBlocking<Unit> {
        val client = DefaultSmackClient(connectionPollingInterval = 10)
        val newTag = lockTag()
        client.onNewConnection(tag)

        // The new tag comes while the old one is being polled.
        client.isConnected.first { connected ->
            if (connected && !newTag.isConnected()) client.onNewConnection(newTag)
            connected && newTag.isConnected()
        }
        // This frame must go to the new tag, whose count of 2 is its protocol start plus this
        // frame, while the old tag stays at 1.
        client.sendByteArray(byteArrayOf(0x47))

        assertFalse(tag.isConnected())
        assertEquals(1, tag.frameCount)
        assertEquals(2, newTag.frameCount)
    }

    @Test
    fun `an acknowledged request returns its response, an unacknowledged one stops the rest`() = runBlocking<Unit> {
        val api = DefaultSmackApi(connectedClient(tag))
        // Reads the mailbox address from its fixed word address; !! relies on a successful read
        // carrying a word.
        val mailboxAddress = api.sendRequest(ReadWordSmackRequest(MailboxController.MAILBOX_ADDRESS_WORD_ADDRESS)).word!!
        val word = byteArrayOf(1, 2, 3, 4)

        val exception = assertThrowsSuspending<ResponseException> {
            // The first write targets 0x00007F00, outside the mailbox, so it is not acknowledged,
            // and the write to the mailbox after it must not be sent.
            api.sendRequests(listOf(WriteWordSmackRequest(byteArrayOf(0, 0, 0x7F, 0), word), WriteWordSmackRequest(mailboxAddress, word)))
        }

        // An unacknowledged response carries no word.
        assertEquals(null, exception.smackResponse.word)
        // The mailbox word still reads as four zero bytes, which proves the second write never
        // reached the tag.
        assertArrayEquals(ByteArray(4), api.sendRequest(ReadWordSmackRequest(mailboxAddress)).word)
    }

    @Test
    fun `the fake client's connect and disconnect drive isConnected`() = runBlocking<Unit> {
        // FakeSmackClient is a single shared object, so its connection state carries over between
        // calls and tests.
        FakeSmackClient.connect()
        assertTrue(FakeSmackClient.isConnected.first())
        FakeSmackClient.disconnect()
        assertFalse(FakeSmackClient.isConnected.first())
    }
}
