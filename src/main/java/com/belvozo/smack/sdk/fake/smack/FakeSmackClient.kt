/*
 * A single shared SmackClient whose connection state is a boolean flow set by connect and
 * disconnect; any new NFC connection marks it connected.
 */
package com.belvozo.smack.sdk.fake.smack

import com.belvozo.smack.sdk.fake.log.FakeNfcLogger
import com.belvozo.smack.sdk.log.SmackLogger
import com.belvozo.smack.sdk.nfc.NfcConnection
import com.belvozo.smack.sdk.smack.SmackClient
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

object FakeSmackClient : SmackClient {
    override var nfcLogger: SmackLogger = FakeNfcLogger()

    override suspend fun onNewConnection(nfcConnection: NfcConnection) {
        connect()
    }

    /**
     * Returns an empty array for any command, whether or not connected.
     */
    override suspend fun sendByteArray(command: ByteArray): ByteArray = byteArrayOf()

    /**
     * Starts false, so isConnected reports disconnected until connect or onNewConnection runs.
     */
    private val connectionStateFlow = MutableStateFlow(false)
    /**
     * Read-only view, so outside code can observe but not set the state.
     */
    override val isConnected: Flow<Boolean> = connectionStateFlow.asStateFlow()

    fun connect() {
        connectionStateFlow.value = true
    }

    fun disconnect() {
        connectionStateFlow.value = false
    }
}
