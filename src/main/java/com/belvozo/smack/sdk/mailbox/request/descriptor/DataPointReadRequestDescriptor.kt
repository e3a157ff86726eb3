package com.belvozo.smack.sdk.mailbox.request.descriptor

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointAction

/**
 * Reads [bufferSize] bytes, else as many as the data type holds.
 */
class DataPointReadRequestDescriptor(dataPoint: DataPoint, bufferSize: Byte?, encryptionKey: ByteArray?) :
    DataPointRequestDescriptor(dataPoint, DataPointAction.READ, encryptionKey) {

    /**
     * STRING and BYTE_ARRAY have no type length, so without a buffer size this is null.
     */
    override val dataToReadLength: Byte? = bufferSize ?: dataPoint.dataType.length
}
