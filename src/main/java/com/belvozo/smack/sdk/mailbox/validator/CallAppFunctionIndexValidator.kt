/*
 * Checks that an app function index lies in 0 through 15, inclusive; the annotation only hints to
 * tooling, while isValid does the runtime check.
 */
package com.belvozo.smack.sdk.mailbox.validator

import androidx.annotation.IntRange

class CallAppFunctionIndexValidator {

    /**
     * The index 15 returns true, while 16 or -1 returns false.
     */
    fun isValid( @IntRange( from = FIRST_INDEX, to = LAST_INDEX ) appFunctionIndex: Int ): Boolean {
        return INDEX_RANGE.contains( appFunctionIndex )
    }

    companion object {
        const val FIRST_INDEX: Long = 0
        const val LAST_INDEX: Long = 15
        val INDEX_RANGE = FIRST_INDEX .. LAST_INDEX
    }
}
