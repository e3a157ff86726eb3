package com.belvozo.smack.sdk.smack.request

import com.belvozo.smack.sdk.smack.command.SmackCommand

/**
 * Tells the chip that the mailbox holds a complete message.
 */
class MailboxMessageValidRequest : SmackRequest(SmackCommand.SEND_MESSAGE)
