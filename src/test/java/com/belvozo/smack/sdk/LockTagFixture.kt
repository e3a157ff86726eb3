/*
 * Shared test fixtures: a simulated lock tag with fixed id, supervisor key, firmware details and
 * charge, a client already connected to it, and a helper that asserts on exceptions from
 * suspending code.
 */
package com.belvozo.smack.sdk

import com.belvozo.smack.sdk.nfc.communication.asHexToByteArray
import com.belvozo.smack.sdk.smack.DefaultSmackClient
import com.belvozo.smack.sdk.stubs.SimulatedSmackLockTag
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertThrows

/**
 * Tests compare the found lock's id with this.
 */
const val LOCK_ID = 0x0102_0304_0506_0708L
const val SUPERVISOR_KEY = "000102030405060708090a0b0c0d0e0f"

/**
 * The tests expect a charge level of 25 % from chargeRaw 900 against threshold 3600.
 */
fun lockTag() = SimulatedSmackLockTag(
    lockId = LOCK_ID,
    supervisorKey = SUPERVISOR_KEY.asHexToByteArray(),
    firmwareName = "Test Lock",
    firmwareVersion = byteArrayOf(2, 0, 1, 9),
    uid = 0x04_11_22_33_44_55_66_77L,
    chargeRaw = 900u,
    chargeRawThreshold = 3600u
)

/** A client on [tag] once connect and the protocol start are done. */
suspend fun connectedClient(tag: SimulatedSmackLockTag) = DefaultSmackClient(connectionPollingInterval = 10).apply {
    onNewConnection(tag)
    // Suspends until the client reports a connection, so callers send only after the protocol
    // start.
    isConnected.first { it }
}

/**
 * runBlocking lets the suspending block run inside assertThrows' plain lambda; the thrown
 * exception is returned as T.
 */
inline fun <reified T : Throwable> assertThrowsSuspending(crossinline block: suspend () -> Unit): T =
    assertThrows(T::class.java) { runBlocking { block() } }
