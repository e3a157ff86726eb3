package com.belvozo.smack.sdk.application.lock

import com.belvozo.smack.sdk.application.lock.history.HistoryItem
import com.belvozo.smack.sdk.application.lock.key.LockKey
import com.belvozo.smack.sdk.application.lock.motorcontrol.MotorControlParameters
import com.belvozo.smack.sdk.smack.charge.ChargeLevel
import kotlinx.coroutines.flow.Flow

/**
 * Represents a Lock that does authentication and various lock-related operations.
 */
interface LockApi {
    /**
     * The [Lock] associated with this API.
     */
    val lock: Flow<Lock?>

    /**
     * Authenticates the specified user at this lock and returns the Lock Key used for further
     * actions.
     *
     * @param lock The lock to authenticate at
     * @param userName The username to authenticate with
     * @param dateTimeInSeconds The current date/time in seconds
     * @param supervisorKey The hex-encoded supervisor key for this user
     * @param password The password for this user
     *
     * @return The [LockKey]
     */
    suspend fun setLockKey(
        lock: Lock,
        userName: String,
        dateTimeInSeconds: Long,
        supervisorKey: String,
        password: String
    ): LockKey

    /**
     * Initializes a session with the lock using the specified [lockKey] and [dateTimeInSeconds].
     *
     * @param lock The lock to initialize a session with
     * @param userName The user name to authenticate as
     * @param dateTimeInSeconds The current date/time in seconds that is associated with the lock
     * key
     * @param lockKey The lock key that was returned from a previous authentication flow
     */
    suspend fun initializeSession(
        lock: Lock,
        userName: String,
        dateTimeInSeconds: Long,
        lockKey: LockKey
    )

    /**
     * Validates the specified [password] against this lock and returns the associated lock key.
     *
     * @param lock The lock to validate the password against
     * @param userName The user name of the user that the password is associated to
     * @param dateTimeInSeconds The current date/time in seconds
     * @param password The password to validate.
     *
     * @return The [LockKey] that can be further used to perform lock related actions
     */
    suspend fun validatePassword(
        lock: Lock,
        userName: String,
        dateTimeInSeconds: Long,
        password: String
    ): LockKey

    /**
     * Returns the firmware name of the connected [lock].
     *
     * @param lock This lock
     * @param lockKey The [LockKey]
     */
    suspend fun getFirmwareName(
        lock: Lock,
        lockKey: LockKey
    ): String

    /**
     * Returns the firmware version of the [lock] as a string.
     *
     * @param lock This lock
     * @param lockKey The [LockKey]
     */
    suspend fun getFirmwareVersion(
        lock: Lock,
        lockKey: LockKey
    ): String

    /**
     * Returns the lock charge level.
     *
     * @param lock This lock
     * @param lockKey The [LockKey]
     */
    suspend fun getChargeLevel(
        lock: Lock,
        lockKey: LockKey
    ): ChargeLevel

    /**
     * Locks this lock.
     *
     * @param lock This lock
     * @param lockKey The [LockKey]
     */
    suspend fun lock(
        lock: Lock,
        lockKey: LockKey
    )

    /**
     * Unlocks this lock.
     *
     * @param lock This lock
     * @param lockKey The [LockKey]
     */
    suspend fun unlock(
        lock: Lock,
        lockKey: LockKey
    )

    /**
     * Returns the whole history of this lock.
     *
     * @param lock This lock
     * @param lockKey The [LockKey]
     *
     * @return The history list of the [lock]
     */
    suspend fun getHistory(
        lock: Lock,
        lockKey: LockKey
    ): List<HistoryItem>

    /**
     * Writes the [parameters] to the [lock].
     *
     * @param lock This lock
     * @param parameters The [MotorControlParameters] to write
     * @param lockKey The [LockKey]
     */
    suspend fun writeMotorControlParameters(
        lock: Lock,
        parameters: MotorControlParameters,
        lockKey: LockKey
    )
}
