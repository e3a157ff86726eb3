@file:JvmName("ByteArrayWordExtensionsKt")

package com.belvozo.smack.sdk.nfc.communication

/**
 * Size of a word on the tag in bytes.
 */
internal const val WORD_SIZE_BYTES = 4
/**
 * Size of a half word on the tag in bytes.
 */
internal const val HALF_WORD_SIZE_BYTES = 2

/**
 * Size of a double word in bytes, matching a Long.
 */
internal const val DOUBLE_WORD_SIZE_BYTES = 8
