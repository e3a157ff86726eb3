/*
 * Adapts an Android NfcA tag handle to the NfcConnection interface and logs each step of a
 * session. connect opens the link to the tag, sendByteArray exchanges raw frames with it, and
 * disconnect closes it. NfcA.transceive needs an open connection, so connect must run before
 * sendByteArray.
 */
package com.belvozo.smack.sdk.android

import android.nfc.tech.NfcA
import com.belvozo.smack.sdk.log.SmackLogger
import com.belvozo.smack.sdk.nfc.NfcConnection
import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.nfc.communication.toShortHexString

/**
 * This class is just a wrapper of the android specific 'android.nfc.tech.NfcA' class.
 */
class NfcAConnection(
    private val nfcA: NfcA,
    private val nfcLogger: SmackLogger
) : NfcConnection {

    override fun isConnected(): Boolean {
        return nfcA.isConnected
    }

    override fun connect() {
        nfcLogger.logInfo("----------------")
        nfcLogger.logInfo("Starting Session")
        nfcLogger.logVerbose("Connecting to NfcA tag ${nfcA.tag}")
        nfcA.connect()
        // The result of isConnected only chooses which log message is written; a failed connection
        // is not raised here.
        if (isConnected()) {
            nfcLogger.logVerbose("Connected to NfcA tag ${nfcA.tag}")
        } else {
            nfcLogger.logVerbose("Error connecting to NfcA tag ${nfcA.tag}")
        }
    }

    override fun disconnect() {
        try {
            // Any exception from close is logged and swallowed, so disconnect does not pass it on
            // to callers.
            nfcA.close()
        } catch (exception: Exception) {
            nfcLogger.logError("Closed connection", exception)
        }
    }

    override fun sendByteArray(command: ByteArray): ByteArray {
        nfcLogger.logDebug(">> ${command.toShortHexString()}")
        return try {
            val response = nfcA.transceive(command)
            nfcLogger.logDebug("<< ${response.toShortHexString()}")
            response
        } catch (exception: Exception) {
            // The full hex form of the command is logged here, unlike the short form above, and
            // the exception is then rethrown to the caller.
            nfcLogger.logError("Error sending bytes: ${command.toHexString()}", exception)
            throw exception
        }
    }
}
