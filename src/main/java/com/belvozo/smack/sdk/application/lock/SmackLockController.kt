/*
 * Drives a lock over its mailbox by writing and reading named data points, most of them encrypted
 * with a lock key. initializeSession writes the session type, then the access date and the user
 * name. setLockKey uses that session path with a supervisor key, writes a new key derived from the
 * lock id and password, checks it against a value read back from the lock, and only then commits
 * it. control writes a command and then polls until the lock reports full progress.
 */
package com.belvozo.smack.sdk.application.lock

import com.belvozo.smack.sdk.application.lock.datapoint.LockControl
import com.belvozo.smack.sdk.application.lock.datapoint.LockDataPoint
import com.belvozo.smack.sdk.application.lock.datapoint.LockKeyStoreCommand
import com.belvozo.smack.sdk.application.lock.datapoint.SessionType
import com.belvozo.smack.sdk.application.lock.key.KeyGenerator
import com.belvozo.smack.sdk.application.lock.key.LockKey
import com.belvozo.smack.sdk.application.lock.validator.SmackLockValidator
import com.belvozo.smack.sdk.application.lock.validator.StringUserNameExtensions
import com.belvozo.smack.sdk.cryptography.Cryptography
import com.belvozo.smack.sdk.mailbox.MailboxApi
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions
import com.belvozo.smack.sdk.nfc.communication.DOUBLE_WORD_SIZE_BYTES
import com.belvozo.smack.sdk.nfc.communication.asHexToByteArray
import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.smack.SmackClient

class SmackLockController(
    private val smackClient: SmackClient,
    private val mailboxApi: MailboxApi
) {

    companion object {
        /**
         * Progress threshold: a reading of 100 or more ends the polling loop in
         * waitForControlProgress.
         */
        const val HUNDRED_PERCENT = 100
    }

    /**
     * Shared by both validation points: user names in initializeSession and lock ids read back in
     * validateLockId.
     */
    private val validator = SmackLockValidator()

    /**
     * The date and user name are encrypted with lockKey, while the session type is written
     * unencrypted.
     */
    suspend fun initializeSession(lock: Lock, userName: String, dateTimeInSeconds: Long, lockKey: LockKey, sessionType: SessionType) {
        val dateByteArray = with(ByteArrayWordExtensions) { dateTimeInSeconds.toDoubleWord() }

        // Runs before any mailbox write, so an invalid name throws and leaves the lock untouched.
        validator.validateUserNameOrThrow(userName)
        val nameByteArray = with(StringUserNameExtensions) { userName.userNameToByteArray() }

        smackClient.nfcLogger.logVerbose("Initializing Session with SessionType ${sessionType.name} (${sessionType.value.toHexString()}). " +
                "Date: $dateTimeInSeconds = ${dateByteArray.toHexString()}. User: $userName = ${nameByteArray.toHexString()}")

        // The session type goes first. These three calls are sequential awaits, so a failing write
        // throws and skips the writes after it.
        writeSessionType(lock, sessionType)
        writeAccessDate(lock, dateByteArray, lockKey)
        writeAccessUserName(lock, nameByteArray, lockKey)
    }

    private suspend fun writeAccessUserName(lock: Lock, nameByteArray: ByteArray, lockKey: LockKey) {
        mailboxApi.writeDataPoint(lock.mailbox, LockDataPoint.USER_NAME, nameByteArray, encryptionKey = lockKey.bytes)
    }

    private suspend fun writeAccessDate(lock: Lock, dateByteArray: ByteArray, lockKey: LockKey) {
        mailboxApi.writeDataPoint(lock.mailbox, LockDataPoint.DATE, dateByteArray, encryptionKey = lockKey.bytes)
    }

    /**
     * No encryption key is passed here, unlike every other write in this class.
     */
    private suspend fun writeSessionType(lock: Lock, sessionType: SessionType) {
        mailboxApi.writeDataPoint(lock.mailbox, LockDataPoint.USER_SELECT, sessionType.value)
    }

    /**
     * Returns the derived key so the caller can open later sessions with it. The supervisor key
     * only authorizes this setup.
     */
    suspend fun setLockKey(
        lock: Lock,
        userName: String,
        dateTimeInSeconds: Long,
        supervisorKey: String,
        password: String
    ): LockKey {
        smackClient.nfcLogger.logVerbose("Setting up brand new lock...")

        // We use a supervisor mailbox session.
        val supervisorLockKey = LockKey(supervisorKey.asHexToByteArray())

        // This is the lock key we generate from the lock id and the password.
        val newLockKey = KeyGenerator.generateKey(lock.lockId, password)

        // The session is opened with the supervisor key, so the date and name here are encrypted
        // with it rather than with the new key.
        initializeSession(lock, userName, dateTimeInSeconds, supervisorLockKey, SessionType.SUPERVISOR)

        // Write back the lock key
        writeLockKey(lock, lockKey = newLockKey, supervisorKey = supervisorLockKey)

        // Validate the lock id. In case it does not match, an exception will be thrown.
        validateLockId(lock, lockKey = newLockKey, supervisorKey = supervisorLockKey)

        // Store the lock key in lock
        storeLockKey(lock, supervisorKey = supervisorLockKey)

        smackClient.nfcLogger.logVerbose("Successfully generated and set a new lock key.")

        return newLockKey
    }

    private suspend fun writeLockKey(
        lock: Lock,
        lockKey: LockKey,
        supervisorKey: LockKey
    ) {
        mailboxApi.writeDataPoint(lock.mailbox, LockDataPoint.LOCK_KEY, lockKey.bytes, supervisorKey.bytes)
    }

    private suspend fun validateLockId(
        lock: Lock,
        lockKey: LockKey,
        supervisorKey: LockKey
    ) {
        val encryptedLockIdBytes = mailboxApi.readDataPoint(lock.mailbox, LockDataPoint.LOCK_KEY_CHECK, 16, supervisorKey.bytes)
        val concatenatedLockIdBytes = Cryptography.decrypt16Byte(encryptedLockIdBytes, lockKey.bytes)
        // Only the first DOUBLE_WORD_SIZE_BYTES bytes are taken as the lock id. The remaining
        // decrypted bytes are ignored.
        val lockId = with(ByteArrayWordExtensions) { concatenatedLockIdBytes.sliceArray(0 until DOUBLE_WORD_SIZE_BYTES).doubleWordToLong() }
        validator.validateLockIdOrThrow(lock, lockId)
    }

    private suspend fun storeLockKey(
        lock: Lock,
        supervisorKey: LockKey
    ) {
        // Reached only if validateLockId did not throw. A mismatch therefore leaves LOCK_KEY
        // written but not stored.
        mailboxApi.writeDataPoint(lock.mailbox, LockDataPoint.LOCK_KEY_STORE, LockKeyStoreCommand.value, supervisorKey.bytes)
    }

    suspend fun control(lock: Lock, control: LockControl, lockKey: LockKey) {
        // The same control value is written to both ARM and CONTROL, in that order, each encrypted
        // with lockKey.
        mailboxApi.writeDataPoint(lock.mailbox, LockDataPoint.ARM, control.value, lockKey.bytes)
        mailboxApi.writeDataPoint(lock.mailbox, LockDataPoint.CONTROL, control.value, lockKey.bytes)
        waitForControlProgress(lock, lockKey)
    }

    // Polls the control progress until the lock reports completion.
    private suspend fun waitForControlProgress(lock: Lock, lockKey: LockKey) {
        // Each pass issues a new read straight away. The loop exits only when a reading is at
        // least HUNDRED_PERCENT: 99 polls again, 100 returns.
        while (true) {
            val controlProgressPercentage = with(ByteArrayWordExtensions) {
                mailboxApi
                    .readDataPoint(lock.mailbox, LockDataPoint.CONTROL_PROGRESS, encryptionKey = lockKey.bytes)
                    .toByte()
            }
            smackClient.nfcLogger.logVerbose("Control progress: $controlProgressPercentage%")
            if (controlProgressPercentage >= HUNDRED_PERCENT) {
                break
            }
        }
    }

}
