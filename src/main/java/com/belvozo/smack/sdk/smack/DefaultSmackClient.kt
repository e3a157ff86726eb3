/*
 * Keeps the current NFC connection in a state flow and turns it into a connected/disconnected
 * Boolean stream. Each non-null connection stored by onNewConnection is connected, sent the start
 * request, reported, then polled until it drops; transformLatest cancels that work when a newer
 * value arrives. Any connection error, during setup or in sendByteArray, is logged and clears the
 * stored connection, which makes isConnected emit false.
 */
package com.belvozo.smack.sdk.smack

import com.belvozo.smack.sdk.log.NoOpSmackLogger
import com.belvozo.smack.sdk.log.SmackLogger
import com.belvozo.smack.sdk.nfc.NfcConnection
import com.belvozo.smack.sdk.smack.request.StartSmackRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest

class DefaultSmackClient(
    override val nfcLogger: SmackLogger = NoOpSmackLogger(),
    private val connectionPollingInterval: Long = DEFAULT_CONNECTION_POLLING_INTERVAL,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SmackClient {

    companion object {
        private const val DEFAULT_CONNECTION_POLLING_INTERVAL = 100L
    }

    /**
     * Null means no tag; every sendByteArray goes to the value held here.
     */
    private val nfcConnectionStateFlow = MutableStateFlow<NfcConnection?>(value = null)

    override val isConnected: Flow<Boolean> = nfcConnectionStateFlow
        .asStateFlow()
        .transformLatest { nfcConnection ->
            when (nfcConnection) {
                null -> emit(false)

                else -> {
                    // Suspends for the connection's lifetime, running until the tag drops or a new
                    // value cancels it.
                    initSmackConnection(nfcConnection)
                }
            }
        }.flowOn(coroutineDispatcher)

    override suspend fun onNewConnection(nfcConnection: NfcConnection) {
        when (nfcConnectionStateFlow.value) {
            null -> Unit

            else -> {
                nfcLogger.logInfo("New connection found. Disconnecting from old connection...")
                // The old tag is closed before the new one is stored and collected.
                nfcConnectionStateFlow.value?.disconnect()
            }
        }

        nfcConnectionStateFlow.value = nfcConnection
    }

    private suspend fun FlowCollector<Boolean>.initSmackConnection(nfcConnection: NfcConnection) {
        try {
            nfcConnection.connect()
            enableSmackProtocol(nfcConnection)
            // Reports the actual state right after the start request rather than assuming true.
            this.emit(nfcConnection.isConnected())
            emitOnConnectionLost(nfcConnection)
        } catch (exception: Exception) {
            // Cancelling (a new connection, a collector that stops) is no connection error.
            if (exception is CancellationException) throw exception
            onConnectionError(exception)
            this.emit(false)
            // Rethrown so the collector still sees the failure after false has been emitted.
            throw exception
        }
    }

    override suspend fun sendByteArray(command: ByteArray): ByteArray =
        try {
            // With no stored connection the IllegalStateException is also caught below, so it too
            // is logged and resets the state.
            nfcConnectionStateFlow.value?.sendByteArray(command)
                ?: throw IllegalStateException("No connection: An NFC tag must be connected in order to send bytes to it.")
        } catch (exception: Exception) {
            onConnectionError(exception)
            throw exception
        }

    private fun enableSmackProtocol(nfcConnection: NfcConnection) {
        nfcLogger.logVerbose("Starting SmAcK protocol...")
        nfcConnection.sendByteArray(StartSmackRequest().toPaddedByteArray())
    }

    private fun onConnectionError(exception: Exception) {
        nfcLogger.logError("Connection error", exception)
        nfcConnectionStateFlow.value = null
    }

    private suspend fun FlowCollector<Boolean>.emitOnConnectionLost(nfcConnection: NfcConnection) {
        while (nfcConnection.isConnected()) {
            // Checks every connectionPollingInterval ms (100 by default); delay also lets
            // cancellation stop this loop.
            delay(connectionPollingInterval)
        }
        nfcLogger.logVerbose("Connection lost. (Found with polling interval.)")
        emit(false)
    }
}
