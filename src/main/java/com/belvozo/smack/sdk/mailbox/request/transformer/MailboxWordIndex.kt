/*
 * Fixed mailbox word slots, in order: app call, header, encryption seed, data point, then data.
 */
package com.belvozo.smack.sdk.mailbox.request.transformer

internal object MailboxWordIndex {
    const val CALL_APP_FUNCTION_WORD_INDEX = 0
    const val HEADER_WORD_INDEX = 1
    const val ENCRYPTION_SEED_WORD_INDEX = 2
    const val DATA_POINT_WORD_INDEX = 3
    const val DATA_WORD_INDEX = 4
}
