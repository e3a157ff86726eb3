/*
 * Reads two charge data points from a mailbox with the caller's key and combines them into a
 * ChargeLevel. The threshold is read first and becomes the maximum, then the raw charge is read as
 * the current value. The bytes from each read are converted by halfWordToUShort. Both reads run
 * one after the other in the caller's coroutine.
 */
package com.belvozo.smack.sdk.smack.charge

import com.belvozo.smack.sdk.mailbox.MailboxApi
import com.belvozo.smack.sdk.mailbox.SmackMailbox
import com.belvozo.smack.sdk.mailbox.datapoint.MailboxDataPoint
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.halfWordToUShort

class ChargeLevelController(private val mailboxApi: MailboxApi) {

    suspend fun getChargeLevel(
        mailbox: SmackMailbox,
        encryptionDecryptionKey: ByteArray
    ): ChargeLevel {
        // If either read fails, the failure propagates and no ChargeLevel is returned.
        val maxCharge = getMaxCharge(mailbox, encryptionDecryptionKey)
        val currentCharge = getCurrentCharge(mailbox, encryptionDecryptionKey)

        return ChargeLevel(currentCharge, maxCharge)
    }

    private suspend fun getMaxCharge(
        mailbox: SmackMailbox,
        encryptionDecryptionKey: ByteArray
    ): UShort {
        return mailboxApi
            .readDataPoint(mailbox, MailboxDataPoint.CHARGE_RAW_THRESHOLD, null, encryptionDecryptionKey)
            .halfWordToUShort()
    }

    private suspend fun getCurrentCharge(
        mailbox: SmackMailbox,
        encryptionDecryptionKey: ByteArray
    ): UShort {
        return mailboxApi
            .readDataPoint(mailbox, MailboxDataPoint.CHARGE_RAW, null, encryptionDecryptionKey)
            .halfWordToUShort()
    }
}
