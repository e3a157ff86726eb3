/*
 * Exposes a data point's unsigned 16-bit value, its data type and its name.
 */
package com.belvozo.smack.sdk.mailbox.datapoint

interface DataPoint {

    val value: UShort

    val dataType: DataPointType

    val name: String
}
