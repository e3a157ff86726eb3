package com.belvozo.smack.sdk.mailbox

/**
 * Defines the list of available mailbox commands.
 */
internal enum class MailboxCommand(val byte: Byte) {

    /**
     * Defines the command to call a SmACK App Function.
     */
    CALL_APP_FUNCTION(0x60)

}
