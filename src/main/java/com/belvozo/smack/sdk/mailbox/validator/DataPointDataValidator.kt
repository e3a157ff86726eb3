/*
 * Checks the length fields of a data point request before it is used. A write needs a length, and
 * that length must equal the data type's length when the type declares one. A read only needs a
 * read length to be present. A missing length raises IllegalArgumentException, and a length
 * mismatch raises DataValidationException.
 */
package com.belvozo.smack.sdk.mailbox.validator

import com.belvozo.smack.sdk.mailbox.datapoint.DataPoint
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointAction
import com.belvozo.smack.sdk.mailbox.request.descriptor.DataPointRequestDescriptor
import com.belvozo.smack.sdk.smack.exception.DataValidationException

class DataPointDataValidator {

    @Throws( DataValidationException::class, IllegalArgumentException::class )
    fun validateDataLengthOrThrow( requestDescriptor: DataPointRequestDescriptor ) {
        // Any action other than WRITE is treated as a read.
        if ( requestDescriptor.dataPointAction == DataPointAction.WRITE )
            validateDataToWriteLengthOrThrow( requestDescriptor.dataPoint, requestDescriptor.dataToWriteLength )
        else
            validateDataToReadLengthOrThrow( requestDescriptor.dataToReadLength )
    }

    @Throws( DataValidationException::class, IllegalArgumentException::class )
    private fun validateDataToWriteLengthOrThrow( dataPoint: DataPoint, dataToWriteLength : Byte?) {
        if ( dataToWriteLength == null ) {
            throw IllegalArgumentException( "The length of the data to write isn't specified." )
        }
        // A data type with a null length accepts any given length; for example, a type of length 4
        // given 2 bytes throws.
        if ( dataPoint.dataType.length != null && dataPoint.dataType.length != dataToWriteLength ) {
            throw DataValidationException( "The length of the data should be ${dataPoint.dataType.length} " +
                    "according to the data type ${dataPoint.dataType} of the specified data point ${dataPoint.name} but was $dataToWriteLength." )
        }
    }

    @Throws( IllegalArgumentException::class )
    private fun validateDataToReadLengthOrThrow( dataToReadLength: Byte? ) {
        // Only presence is checked here; a read length of zero or a negative read length passes.
        if ( dataToReadLength == null  ) {
            throw IllegalArgumentException( "Neither data to write nor the length of the data to read was specified." )
        }
    }
}
