package com.belvozo.smack.sdk.application.lock.history

/**
 * One entry of the lock's log: when, by whom and what happened.
 */
data class HistoryItem(
    val timestamp: Long,
    val userName: String,
    val type: HistoryItemType
)
