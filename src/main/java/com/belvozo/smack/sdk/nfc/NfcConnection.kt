package com.belvozo.smack.sdk.nfc

/**
 * One connection belongs to a single tag; callers connect before sending and disconnect when done.
 */
interface NfcConnection {
    /**
     * Connect to the NFC tag this connection belongs to.
     */
    fun connect()

    /**
     * Disconnect from the NFC tag this connection belongs to.
     */
    fun disconnect()

    /**
     * Is this NFC connection connected?
     */
    fun isConnected(): Boolean

    /**
     * Send data as byte array to the NFC tag this connection belongs to and return its response.
     * @param command byte array to transmit.
     */
    fun sendByteArray(command: ByteArray): ByteArray
}
