/*
 * Drives SmackLockApi end to end against the simulated lock tag: finding the lock, storing a key
 * on a new lock, a failing lock id check, right and wrong passwords, user names refused before
 * sending, moving the lock, reading the history, and writing motor parameters for each config
 * method. JUnit builds a new instance per test, so each test starts with its own new tag. Most
 * tests connect through connectedClient, and login sets the lock up and validates the password so
 * later calls have a lock key.
 */
package com.belvozo.smack.sdk.application.lock

import com.belvozo.smack.sdk.LOCK_ID
import com.belvozo.smack.sdk.SUPERVISOR_KEY
import com.belvozo.smack.sdk.application.lock.datapoint.LockControl
import com.belvozo.smack.sdk.application.lock.history.HistoryItem
import com.belvozo.smack.sdk.application.lock.history.HistoryItemType
import com.belvozo.smack.sdk.application.lock.key.KeyGenerator
import com.belvozo.smack.sdk.application.lock.key.LockKey
import com.belvozo.smack.sdk.application.lock.motorcontrol.ClampingVoltage
import com.belvozo.smack.sdk.application.lock.motorcontrol.MotorControlDataPoint.*
import com.belvozo.smack.sdk.application.lock.motorcontrol.MotorControlParameters
import com.belvozo.smack.sdk.assertThrowsSuspending
import com.belvozo.smack.sdk.connectedClient
import com.belvozo.smack.sdk.lockTag
import com.belvozo.smack.sdk.mailbox.exception.WrongKeyException
import com.belvozo.smack.sdk.smack.DefaultSmackClient
import com.belvozo.smack.sdk.smack.exception.ProtocolException
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SmackLockApiTest {
    private val tag = lockTag()
    /**
     * Fixed seconds, so history timestamps compare exactly.
     */
    private val date = 1_800_000_000L

    /**
     * Each call builds a new client on the same tag.
     */
    private suspend fun lockApi() = SmackLockApi(connectedClient(tag))

    /** A set-up lock, logged in as alice. */
    private suspend fun SmackLockApi.login(): Pair<Lock, LockKey> {
        // Suspends until the lock has been read from the connected tag.
        val lock = lock.filterNotNull().first()
        setLockKey(lock, "alice", date, SUPERVISOR_KEY, "secret")
        // Login uses the same date and password as the setup; the key it returns is what later
        // calls take.
        return lock to validatePassword(lock, "alice", date, "secret")
    }

    @Test
    fun `the lock is found when a lock tag connects and is null without one`() = runBlocking<Unit> {
        val client = DefaultSmackClient(connectionPollingInterval = 10)
        val lockApi = SmackLockApi(client)
        // Before any tag connects, the flow's first value is null.
        assertNull(lockApi.lock.first())

        client.onNewConnection(tag)
        val lock = lockApi.lock.filterNotNull().first()

        assertEquals(LOCK_ID, lock.lockId)
        // A new tag has no users, so the lock is new.
        assertTrue(lock.isNew)
    }

    @Test
    fun `a new lock stores the key made from lock id and password`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val lock = lockApi.lock.filterNotNull().first()

        val lockKey = lockApi.setLockKey(lock, "alice", date, SUPERVISOR_KEY, "secret")

        // The stored key equals KeyGenerator's output for lock id and password.
        assertArrayEquals(KeyGenerator.generateKey(LOCK_ID, "secret").bytes, lockKey.bytes)
        // The tag holds exactly these bytes.
        assertArrayEquals(lockKey.bytes, tag.storedLockKey)
        // Read again after setup, the lock is no longer new.
        assertFalse(lockApi.lock.filterNotNull().first().isNew)
    }

    @Test
    fun `a failing lock id check stores no key`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val lock = lockApi.lock.filterNotNull().first()

        assertThrowsSuspending<ProtocolException> {
            // A copy with the next lock id makes the lock id check fail.
            lockApi.setLockKey(lock.copy(lockId = LOCK_ID + 1), "alice", date, SUPERVISOR_KEY, "secret")
        }
        // Nothing stored and no user added: the check comes before the key is stored.
        assertNull(tag.storedLockKey)
        assertEquals(0, tag.userCount)
    }

    @Test
    fun `the right password opens a user session, a wrong one is refused`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val (lock, lockKey) = lockApi.login()

        assertEquals("Test Lock", lockApi.getFirmwareName(lock, lockKey))
        assertEquals("2.0.1.9", lockApi.getFirmwareVersion(lock, lockKey))
        // 900 of 3600 gives 25 %.
        assertEquals(25, lockApi.getChargeLevel(lock, lockKey).percentage)
        // A wrong password gives a key the lock refuses.
        assertThrowsSuspending<WrongKeyException> { lockApi.validatePassword(lock, "alice", date, "wrong") }
    }

    @Test
    fun `an invalid user name is refused before anything is sent`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val lock = lockApi.lock.filterNotNull().first()
        // The frame count before the calls; validation must throw before any frame goes out.
        val sent = tag.frameCount

        assertThrowsSuspending<IllegalArgumentException> { lockApi.validatePassword(lock, "", date, "secret") }
        // 41 bytes exceed the 40-byte maximum; the empty name falls below 1.
        assertThrowsSuspending<IllegalArgumentException> { lockApi.validatePassword(lock, "a".repeat(41), date, "secret") }
        assertEquals(sent, tag.frameCount)
    }

    @Test
    fun `lock and unlock move the lock to the end`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val (lock, lockKey) = lockApi.login()

        lockApi.unlock(lock, lockKey)
        // The tag's position follows the last movement.
        assertEquals(LockControl.UNLOCK, tag.position)
        lockApi.lock(lock, lockKey)
        assertEquals(LockControl.LOCK, tag.position)
    }

    @Test
    fun `the history gives time, user and type of each movement`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val (lock, lockKey) = lockApi.login()
        lockApi.unlock(lock, lockKey)
        lockApi.lock(lock, lockKey)

        // Newest first: the lock came after the unlock, so LOCKED leads; both carry the login date
        // and user.
        assertEquals(
            listOf(HistoryItem(date, "alice", HistoryItemType.LOCKED), HistoryItem(date, "alice", HistoryItemType.UNLOCKED)),
            lockApi.getHistory(lock, lockKey)
        )
    }

    @Test
    fun `the history asks for at most 10 items`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val (lock, lockKey) = lockApi.login()
        // 11 movements, one more than the history returns.
        repeat(11) { lockApi.unlock(lock, lockKey) }

        assertEquals(10, lockApi.getHistory(lock, lockKey).size)
    }

    @Test
    fun `each config method writes its motor data points in order`() = runBlocking<Unit> {
        val lockApi = lockApi()
        val (lock, lockKey) = lockApi.login()
        // Every config method writes these three first.
        val common = listOf(CLAMPING_VOLTAGE, TOTAL_MOTOR_RUNTIME, CONFIG_METHOD)
        val cases = listOf(
            MotorControlParameters.forSingleMovement(ClampingVoltage.LOW, 500u, 2000u) to listOf(SINGLE_MOVEMENT_START_VOLTAGE),
            MotorControlParameters.forVoltageControlled(ClampingVoltage.MEDIUM, 600u, 2100u, 2900u) to
                listOf(VOLTAGE_CONTROLLED_START_VOLTAGE, VOLTAGE_CONTROLLED_STOP_VOLTAGE),
            MotorControlParameters.forTimerControlled(ClampingVoltage.HIGH, 700u, 40u, 60u) to
                listOf(TIMER_CONTROLLED_ON_TIME, TIMER_CONTROLLED_OFF_TIME),
        )

        for ((parameters, methodDataPoints) in cases) {
            // Cleared so each case sees only its own writes.
            tag.motorWrites.clear()
            lockApi.writeMotorControlParameters(lock, parameters, lockKey)

            // Data points in exactly this order.
            assertEquals(common + methodDataPoints, tag.motorWrites.map { it.first })
            // Values match byte for byte in the map's order; toList is needed because arrays
            // compare by identity.
            assertEquals(parameters.data.values.map { it.toList() }, tag.motorWrites.map { it.second.toList() })
        }
    }
}
