/*
 * Writes one word at the given address that describes a read or write of a data point. The
 * companion builds this word before the superclass constructor runs, and the action decides
 * whether the data type's read byte or write byte is used.
 */
package com.belvozo.smack.sdk.mailbox.request

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointAction
import com.belvozo.smack.sdk.nfc.communication.ByteArrayWordExtensions
import com.belvozo.smack.sdk.smack.request.WriteWordSmackRequest

internal class DataPointRequest(
    wordAddress: ByteArray,
    val dataPoint: DataPoint,
    dataSize: Byte,
    dataPointAction: DataPointAction
) :
    WriteWordSmackRequest(wordAddress, createWord(dataPoint, dataSize, dataPointAction)) {

    companion object {
        /**
         * Lives in the companion because it is called from the superclass constructor arguments,
         * where instance members are not yet usable.
         */
        private fun createWord(dataPoint: DataPoint, dataSize: Byte, dataPointAction: DataPointAction): ByteArray {
            val dataTypeByte = when (dataPointAction) {
                DataPointAction.READ -> dataPoint.dataType.readValue
                DataPointAction.WRITE -> dataPoint.dataType.writeValue
            }
            // Word layout: the type byte, then the size byte, then the half-word form of the data
            // point value.
            return byteArrayOf(dataTypeByte, dataSize) +
                    with(ByteArrayWordExtensions) { dataPoint.value.toHalfWord() }
        }
    }
}
