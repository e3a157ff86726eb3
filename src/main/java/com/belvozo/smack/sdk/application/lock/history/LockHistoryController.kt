/*
 * Reads a lock's access history over its mailbox by first reading the log count, then, for each
 * index up to a cap, writing that index to the selection data point and reading the entry's date,
 * user and status. Every read and write passes the lock key bytes as the encryption key. Items are
 * fetched one after another, so each entry costs four mailbox exchanges.
 */
package com.belvozo.smack.sdk.application.lock.history

import com.belvozo.smack.sdk.application.lock.Lock
import com.belvozo.smack.sdk.application.lock.datapoint.LockDataPoint
import com.belvozo.smack.sdk.application.lock.key.LockKey
import com.belvozo.smack.sdk.mailbox.MailboxApi
import com.belvozo.smack.sdk.mailbox.SmackMailbox
import com.belvozo.smack.sdk.mailbox.SmackMailboxApi
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.doubleWordToLong
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.halfWordToUShort
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions.toHalfWord
import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.smack.SmackClient
import kotlin.math.min

@OptIn(ExperimentalUnsignedTypes::class)
class LockHistoryController(
    private val smackClient: SmackClient,
    private val mailboxApi: MailboxApi = SmackMailboxApi(smackClient),
) {
    //region Get Lock History
    /**
     * Reads up to [MAX_ITEMS_TO_QUERY] history items from the lock.
     */
    suspend fun getLockHistory(
        lock: Lock,
        lockKey: LockKey,
    ): List<HistoryItem> {
        val mailbox = lock.mailbox

        log("Getting history count...")
        val historyCount = getHistoryCount(lock, lockKey)
        log("Got history count: $historyCount")

        // With a reported count of 25, only indexes 0 to 9 are read; a count of 0 yields an empty
        // list with no item queries.
        val countToQuery = min(historyCount, MAX_ITEMS_TO_QUERY)

        // List calls the builder in index order, and each suspend call finishes before the next
        // index starts.
        return List(countToQuery) { index ->
            getHistoryItemForIndex(mailbox, index, lockKey)
        }
    }

    private suspend fun getHistoryItemForIndex(
        mailbox: SmackMailbox,
        historyIndex: Int,
        lockKey: LockKey
    ): HistoryItem {
        log("Querying history item $historyIndex")

        // The selection write comes before the three reads so that they return fields of this
        // index rather than of the previously selected one.
        selectHistoryIndex(mailbox, historyIndex, lockKey)
        val timestamp = getDateTime(mailbox, lockKey)
        val userName = getUser(mailbox, lockKey)
        val type = getType(mailbox, lockKey)

        return HistoryItem(timestamp, userName, type)
    }

    private suspend fun getType(
        mailbox: SmackMailbox,
        lockKey: LockKey
    ): HistoryItemType {
        return mailboxApi.readDataPoint(mailbox, LockDataPoint.LOG_STATUS, encryptionKey = lockKey.bytes)
            .also { log("history item -> type = ${it.toHexString()}") }
            .let(HistoryItemType::fromLogStatus)
    }

    private suspend fun getUser(
        mailbox: SmackMailbox,
        lockKey: LockKey
    ): String {
        // The bytes are decoded as UTF-8 without trimming, so any padding the buffer carries stays
        // in the returned name.
        return mailboxApi.readDataPoint(mailbox, LockDataPoint.LOG_USER, bufferSize = 40, lockKey.bytes)
            .also { log("history item -> userName = ${it.toHexString()}") }
            .let { String(it, Charsets.UTF_8) }
    }

    private suspend fun getDateTime(
        mailbox: SmackMailbox,
        lockKey: LockKey
    ): Long {
        // The raw double word becomes a Long as is; no unit or epoch conversion happens here.
        return mailboxApi.readDataPoint(mailbox, LockDataPoint.LOG_DATE, encryptionKey = lockKey.bytes)
            .also { log("history item -> Timestamp = ${it.toHexString()}") }
            .doubleWordToLong()
    }

    private suspend fun selectHistoryIndex(mailbox: SmackMailbox, listIndex: Int, lockKey: LockKey) {
        mailboxApi.writeDataPoint(
            mailbox,
            LockDataPoint.LOG_SELECT,
            data = listIndex.toUShort().toHalfWord(),
            encryptionKey = lockKey.bytes
        )
    }

    private suspend fun getHistoryCount(lock: Lock, lockKey: LockKey): Int {
        val mailbox = lock.mailbox

        val count = mailboxApi.readDataPoint(mailbox, LockDataPoint.LOG_COUNT, encryptionKey = lockKey.bytes)
        log("History count: ${count.toHexString()} -> ${count.halfWordToUShort().toInt()}")
        // The half word is read as unsigned, so the count lies between 0 and 65535 and is never
        // negative.
        return count.halfWordToUShort().toInt()
    }
    //endregion

    private fun log(message: String) = smackClient.nfcLogger.logVerbose(message)

    companion object {
        // Limits how many entries getLockHistory reads, however many the lock reports.
        private const val MAX_ITEMS_TO_QUERY = 10
    }
}
