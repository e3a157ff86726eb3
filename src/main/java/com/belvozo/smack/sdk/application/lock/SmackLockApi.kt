/*
 * Turns each mailbox emitted by the mailbox API into a Lock and forwards lock operations to three
 * controllers and to the mailbox API, which all share one client and one mailbox API. A Lock is
 * built from two data-point reads: the lock ID and the user count. Every operation after that
 * takes the Lock plus a LockKey, which setLockKey or validatePassword return. Firmware and charge
 * queries pass the key's bytes straight to the mailbox API, while lock control, history and motor
 * parameters go through their controllers.
 */
package com.belvozo.smack.sdk.application.lock

import com.belvozo.smack.sdk.application.lock.datapoint.LockControl
import com.belvozo.smack.sdk.application.lock.datapoint.LockDataPoint
import com.belvozo.smack.sdk.application.lock.datapoint.SessionType
import com.belvozo.smack.sdk.application.lock.datapoint.UserCount
import com.belvozo.smack.sdk.application.lock.history.HistoryItem
import com.belvozo.smack.sdk.application.lock.history.LockHistoryController
import com.belvozo.smack.sdk.application.lock.key.KeyGenerator
import com.belvozo.smack.sdk.application.lock.key.LockKey
import com.belvozo.smack.sdk.application.lock.motorcontrol.MotorControlParameters
import com.belvozo.smack.sdk.application.lock.motorcontrol.MotorController
import com.belvozo.smack.sdk.mailbox.MailboxApi
import com.belvozo.smack.sdk.mailbox.SmackMailbox
import com.belvozo.smack.sdk.mailbox.SmackMailboxApi
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions
import com.belvozo.smack.sdk.smack.SmackClient
import com.belvozo.smack.sdk.smack.charge.ChargeLevel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SmackLockApi(
        private val smackClient: SmackClient,
        private val mailboxApi: MailboxApi = SmackMailboxApi(smackClient)
) : LockApi {

    private val lockController = SmackLockController(smackClient, mailboxApi)
    private val historyController = LockHistoryController(smackClient, mailboxApi)
    private val motorController = MotorController(smackClient, mailboxApi)

    /**
     * A null mailbox maps to a null Lock. Each non-null emission suspends for two data-point reads
     * before the Lock is emitted.
     */
    override val lock: Flow<Lock?> = mailboxApi.mailbox.map { mailbox ->
        mailbox?.let { initializeLock(mailbox) }
    }

    /**
     * Reads the lock ID first and the user count second, each as a separate read from the mailbox.
     */
    internal suspend fun initializeLock(mailbox: SmackMailbox): Lock {
        val lockId = getLockId(mailbox)
        val isNewLock = isNewLock(mailbox)
        return Lock(mailbox, lockId, isNewLock)
    }

    override suspend fun setLockKey(lock: Lock, userName: String, dateTimeInSeconds: Long, supervisorKey: String, password: String): LockKey {
        return lockController.setLockKey(lock, userName, dateTimeInSeconds, supervisorKey, password)
    }

    /**
     * The key is derived locally from the lock ID and the password only. It is returned only if
     * initializeSession completes without throwing, so a failure to start the session reaches the
     * caller instead of a key.
     */
    override suspend fun validatePassword(lock: Lock, userName: String, dateTimeInSeconds: Long, password: String): LockKey {
        val lockKey = KeyGenerator.generateKey(
                lockId = lock.lockId,
                password = password
        )
        initializeSession(lock, userName, dateTimeInSeconds, lockKey)
        return lockKey
    }

    override suspend fun initializeSession(lock: Lock, userName: String, dateTimeInSeconds: Long, lockKey: LockKey) {
        // Sessions opened through this API are always of type USER.
        lockController.initializeSession(lock, userName, dateTimeInSeconds, lockKey, SessionType.USER)
    }

    override suspend fun getFirmwareName(lock: Lock, lockKey: LockKey): String {
        return mailboxApi.getFirmwareName(lock.mailbox, lockKey.bytes)
    }

    override suspend fun getFirmwareVersion(lock: Lock, lockKey: LockKey): String {
        return mailboxApi.getFirmwareVersion(lock.mailbox, lockKey.bytes)
    }

    override suspend fun getChargeLevel(lock: Lock, lockKey: LockKey): ChargeLevel {
        return mailboxApi.getChargeLevel(lock.mailbox, lockKey.bytes)
    }

    /**
     * Lock and unlock differ only in the LockControl value and the log text.
     */
    override suspend fun lock(lock: Lock, lockKey: LockKey) {
        smackClient.nfcLogger.logVerbose("Locking...")
        lockController.control(lock, LockControl.LOCK, lockKey)
    }

    override suspend fun unlock(lock: Lock, lockKey: LockKey) {
        smackClient.nfcLogger.logVerbose("Unlocking...")
        lockController.control(lock, LockControl.UNLOCK, lockKey)
    }

    override suspend fun getHistory(lock: Lock, lockKey: LockKey): List<HistoryItem> {
        return historyController.getLockHistory(lock, lockKey)
    }

    override suspend fun writeMotorControlParameters(lock: Lock, parameters: MotorControlParameters, lockKey: LockKey) {
        motorController.writeMotorControlParameters(
                lock = lock,
                parameters = parameters,
                lockKey = lockKey
        )
    }

    /**
     * The LOCK_ID data point is read as a double word and converted to a Long. The ID is logged
     * before it is returned.
     */
    private suspend fun getLockId(mailbox: SmackMailbox): Long {
        return with(ByteArrayWordExtensions) {
            mailboxApi.readDataPoint(mailbox, LockDataPoint.LOCK_ID)
                    .doubleWordToLong()
        }.also { smackClient.nfcLogger.logVerbose("Received lock ID: $it for mailbox $mailbox") }
    }

    /**
     * The USER_COUNT data point is converted to a UserCount. isNewLock is evaluated twice, once
     * for the log message and once for the result.
     */
    private suspend fun isNewLock(mailbox: SmackMailbox): Boolean {
        return with(UserCount) {
            mailboxApi.readDataPoint(mailbox, LockDataPoint.USER_COUNT)
                    .toUserCount()
        }.also { smackClient.nfcLogger.logVerbose("Received userCount: $it -> isNew = ${it.isNewLock()}") }
                .isNewLock()
    }
}
