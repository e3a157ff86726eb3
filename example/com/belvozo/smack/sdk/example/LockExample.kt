/*
 * Runs a lock tag's app flow against the simulated tag: connect, wait for the lock to be found,
 * set it up if new, log in with the password, read firmware and charge, unlock then lock, and
 * print the history. Every step after the connection shares one try block, so the first failure
 * stops the rest and only its message is printed.
 */
package com.belvozo.smack.sdk.example

import com.belvozo.smack.sdk.application.lock.SmackLockApi
import com.belvozo.smack.sdk.nfc.communication.asHexToByteArray
import com.belvozo.smack.sdk.smack.DefaultSmackClient
import com.belvozo.smack.sdk.stubs.SimulatedSmackLockTag
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The simulated tag is built with this key, and setLockKey gets the same hex string, so setting up
 * a new lock uses the key the tag holds.
 */
private const val SUPERVISOR_KEY = "00112233445566778899aabbccddeeff"

/**
 * What an app does with a lock tag, here on the simulated tag in stubs/.
 * Arguments: user name and password (defaults: "alice", "secret").
 */
fun main(args: Array<String>) = runBlocking {
    val userName = args.getOrElse(0) { "alice" }
    val password = args.getOrElse(1) { "secret" }
    val tag = SimulatedSmackLockTag(lockId = 0x1234_5678_9ABC_DEF0L, supervisorKey = SUPERVISOR_KEY.asHexToByteArray())
    val client = DefaultSmackClient()
    val lockApi = SmackLockApi(client)

    client.onNewConnection(tag)
    try {
        // The lock flow gives null until a lock is read, so filterNotNull().first() suspends until
        // the connection above has produced one.
        val lock = lockApi.lock.filterNotNull().first()
        println("Lock id: ${lock.lockId.toULong().toString(16)} (new: ${lock.isNew})")
        // Seconds since the epoch, used as the date for both setup and login.
        val now = System.currentTimeMillis() / 1000
        if (lock.isNew) {
            lockApi.setLockKey(lock, userName, now, SUPERVISOR_KEY, password)
            println("Lock set up for $userName")
        }
        // The returned key is what every following call passes on.
        val lockKey = lockApi.validatePassword(lock, userName, now, password)
        println("Firmware: ${lockApi.getFirmwareName(lock, lockKey)} ${lockApi.getFirmwareVersion(lock, lockKey)}")
        println("Charge level: ${lockApi.getChargeLevel(lock, lockKey).percentage} %")
        lockApi.unlock(lock, lockKey)
        lockApi.lock(lock, lockKey)
        println("History:")
        lockApi.getHistory(lock, lockKey).forEach { println("  ${it.timestamp} ${it.userName} ${it.type}") }
    } catch (exception: Exception) {
        System.err.println("Error: ${exception.message}")
    }
}
