/*
 * Tells DataPointRequest whether to use the data type's read byte or its write byte.
 */
package com.belvozo.smack.sdk.mailbox.datapoint

enum class DataPointAction {
    READ, WRITE
}
