/*
 * Wraps raw key bytes and throws IllegalArgumentException from init unless the array holds exactly
 * 16 bytes.
 */
package com.belvozo.smack.sdk.application.lock.key

@JvmInline
value class LockKey(val bytes: ByteArray) {
    init {
        require(bytes.size == 16) { "A lock key must be initialized with a 16 byte array, but the array size was ${bytes.size}." }
    }
}
