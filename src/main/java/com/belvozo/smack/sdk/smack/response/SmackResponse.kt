/*
 * Splits the chip's raw answer into its return code and optional word through extension functions,
 * and maps the code to the command it acknowledges on demand. fromByteArray is the only way to
 * build one, as the constructor is private.
 */
package com.belvozo.smack.sdk.smack.response

import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.smack.command.SmackByteArrayExtensions.getReturnCode
import com.belvozo.smack.sdk.smack.command.SmackByteArrayExtensions.getSmackResponseWord
import com.belvozo.smack.sdk.smack.command.SmackCommandResponse

/**
 * The chip's answer to a request: its return code and, when given, the response word.
 */
class SmackResponse private constructor(val returnCode: Byte, val word: ByteArray?) {

    /**
     * Looked up on every access; null when the code acknowledges no known command.
     */
    internal val commandResponse: SmackCommandResponse? get() = SmackCommandResponse.fromReturnCode(returnCode)

    /**
     * Hex output, which ResponseException puts into its message.
     */
    override fun toString() =
        "SmackResponse(returnCode: ${byteArrayOf(returnCode).toHexString()} ($commandResponse), word: ${word?.toHexString()})"

    companion object {
        fun fromByteArray(bytes: ByteArray) = SmackResponse(bytes.getReturnCode(), bytes.getSmackResponseWord())
    }
}
