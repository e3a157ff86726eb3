package com.belvozo.smack.sdk.application.lock

import com.belvozo.smack.sdk.mailbox.SmackMailbox

/**
 * Entity representing a lock.
 *
 * @param mailbox The SMACK mailbox the lock belongs to
 * @param lockId The Lock id
 * @param isNew True if the lock has no program user set yet, false otherwise
 */
data class Lock(
    val mailbox: SmackMailbox,
    val lockId: Long,
    val isNew: Boolean
)
