package com.belvozo.smack.sdk.mailbox.datapoint

/**
 * The type of a data point: the type byte of a read and of a write request, and its length in
 * bytes, null where any length goes.
 */
enum class DataPointType(val readValue: Byte, val writeValue: Byte, val length: Byte?) {
    /**
     * Each write value is the read value with the top bit set, for example 0x01 and 0x81.
     */
    UINT8(0x01, 0x81.toByte(), 1),
    UINT16(0x02, 0x82.toByte(), 2),
    UINT32(0x03, 0x83.toByte(), 4),
    UINT64(0x04, 0x84.toByte(), 8),
    STRING(0x05, 0x85.toByte(), null),
    BYTE_ARRAY(0x06, 0x86.toByte(), null)
}
