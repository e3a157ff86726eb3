/*
 * Protocol-start frame; it has no parameters, so every byte after the command is zero.
 */
package com.belvozo.smack.sdk.smack.request

import com.belvozo.smack.sdk.smack.command.SmackCommand

class StartSmackRequest : SmackRequest(SmackCommand.START_SMACK_PROTOCOL)
