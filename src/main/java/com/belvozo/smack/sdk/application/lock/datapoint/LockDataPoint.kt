/*
 * Numbers the lock firmware's data points from 0x1000 upward, each with the data type that fixes
 * its read and write type bytes and, for numeric types, its length.
 */
package com.belvozo.smack.sdk.application.lock.datapoint

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointType

/**
 * The data points of the lock firmware.
 */
enum class LockDataPoint(override val value: UShort, override val dataType: DataPointType) : DataPoint {
    LOCK_ID(0x1000u, DataPointType.UINT64),
    USER_COUNT(0x1001u, DataPointType.UINT8),
    /**
     * Takes a SessionType value.
     */
    USER_SELECT(0x1002u, DataPointType.UINT8),
    DATE(0x1003u, DataPointType.UINT64),
    USER_NAME(0x1004u, DataPointType.STRING),
    /**
     * Byte arrays carry no fixed length, so a read needs a buffer size.
     */
    LOCK_KEY(0x1005u, DataPointType.BYTE_ARRAY),
    LOCK_KEY_CHECK(0x1006u, DataPointType.BYTE_ARRAY),
    /**
     * Takes LockKeyStoreCommand.value.
     */
    LOCK_KEY_STORE(0x1007u, DataPointType.UINT8),
    /**
     * ARM and CONTROL take a LockControl value.
     */
    ARM(0x1008u, DataPointType.UINT8),
    CONTROL(0x1009u, DataPointType.UINT8),
    CONTROL_PROGRESS(0x100Au, DataPointType.UINT8),
    LOG_COUNT(0x100Bu, DataPointType.UINT16),
    LOG_SELECT(0x100Cu, DataPointType.UINT16),
    LOG_DATE(0x100Du, DataPointType.UINT64),
    LOG_USER(0x100Eu, DataPointType.STRING),
    /**
     * Read back and mapped by HistoryItemType.fromLogStatus.
     */
    LOG_STATUS(0x100Fu, DataPointType.UINT8)
}
