package com.belvozo.smack.sdk.mailbox.request.descriptor

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointAction

/**
 * What one data point request reads or writes, and with which key.
 */
abstract class DataPointRequestDescriptor(
    val dataPoint: DataPoint,
    val dataPointAction: DataPointAction,
    val encryptionKey: ByteArray?
) {
    open val dataToWrite: ByteArray? = null

    open val dataToReadLength: Byte? = null

    /**
     * A write length wins over a read length in dataLengthToReadOrWrite. toByte wraps: 200 bytes
     * give -56 and 256 give 0.
     */
    val dataToWriteLength: Byte? get() = dataToWrite?.size?.toByte()

    /**
     * Set for every descriptor that passed the DataPointDataValidator.
     */
    val dataLengthToReadOrWrite: Byte
        get() = requireNotNull(dataToWriteLength ?: dataToReadLength) { "No data length for ${dataPoint.name}." }
}
