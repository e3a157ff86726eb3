/*
 * Writes motor parameters to a lock as one encrypted mailbox write per data point, logging each
 * value in hex first.
 */
package com.belvozo.smack.sdk.application.lock.motorcontrol

import com.belvozo.smack.sdk.application.lock.Lock
import com.belvozo.smack.sdk.application.lock.key.LockKey
import com.belvozo.smack.sdk.mailbox.MailboxApi
import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.smack.SmackClient

class MotorController(
    private val smackClient: SmackClient,
    private val mailboxApi: MailboxApi
) {
    /**
     * Writes every entry of the parameters' data, in its order, encrypted with the lock key.
     */
    suspend fun writeMotorControlParameters(lock: Lock, parameters: MotorControlParameters, lockKey: LockKey) {
        // Order follows the iteration order of parameters.data; the tests expect the common points
        // before the method's own.
        parameters.data.forEach { (dataPoint, data) ->
            smackClient.nfcLogger.logVerbose("Writing motor control parameter ${dataPoint.name}: ${data.toHexString()}")
            // Responses are not inspected here.
            mailboxApi.writeDataPoint(lock.mailbox, dataPoint, data, lockKey.bytes)
        }
    }
}
