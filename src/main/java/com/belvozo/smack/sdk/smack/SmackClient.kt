package com.belvozo.smack.sdk.smack

import com.belvozo.smack.sdk.log.SmackLogger
import com.belvozo.smack.sdk.nfc.NfcConnection
import kotlinx.coroutines.flow.Flow

interface SmackClient {

    /**
     * Logger for connection events and errors.
     */
    val nfcLogger: SmackLogger

    /**
     * Emits whether an NFC tag is connected and emits false once the connection is lost.
     */
    val isConnected: Flow<Boolean>

    /**
     * Meant to be called on newly detected NFC tags.
     */
    suspend fun onNewConnection(nfcConnection: NfcConnection)

    /**
     * @throws IllegalStateException if no NFC tag is connected.
     * Errors of the underlying connection are rethrown after the connection has been reset.
     */
    suspend fun sendByteArray(command: ByteArray): ByteArray
}
