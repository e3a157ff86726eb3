/*
 * Fixes the general size check at 0x40 bytes for app function data, so 64 bytes pass and 65 fail.
 */
package com.belvozo.smack.sdk.mailbox.validator

class CallAppFunctionDataSizeValidator
    : DataSizeValidator( MAX_CALL_APP_FUNCTION_DATA_SIZE_BYTES.toInt() ) {

    companion object {
        const val MAX_CALL_APP_FUNCTION_DATA_SIZE_BYTES: Short = 0x40
    }
}
