package com.belvozo.smack.sdk.application.lock.datapoint

/**
 * Written to LOCK_KEY_STORE to make the lock keep the lock key written before.
 */
object LockKeyStoreCommand {
    /**
     * One byte, to match the UINT8 type of LOCK_KEY_STORE.
     */
    val value = byteArrayOf(0x01)
}
