/*
 * Describes a data point write: the data and an optional key, whose presence sets the encrypted
 * header flag.
 */
package com.belvozo.smack.sdk.mailbox.request.descriptor

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointAction

class DataPointWriteRequestDescriptor(dataPoint: DataPoint, data: ByteArray, encryptionKey: ByteArray?) :
    DataPointRequestDescriptor(dataPoint, DataPointAction.WRITE, encryptionKey) {

    /**
     * Its size becomes dataToWriteLength, which dataLengthToReadOrWrite takes before any read
     * length.
     */
    override val dataToWrite: ByteArray? = data
}
