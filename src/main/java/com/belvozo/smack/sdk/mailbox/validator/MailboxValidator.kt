/*
 * Guards the steps of a mailbox exchange: the mailbox-message-valid return code, the header flags,
 * the echoed data point word, the pairing of encryption with a key, and the size of app function
 * data. Each validate method returns normally when its check passes and throws otherwise, so
 * callers place them between protocol steps. The class keeps no state.
 */
package com.belvozo.smack.sdk.mailbox.validator

import com.belvozo.smack.sdk.mailbox.HeaderFlag
import com.belvozo.smack.sdk.mailbox.datapoint.DataPointType
import com.belvozo.smack.sdk.mailbox.exception.HeaderValidationException
import com.belvozo.smack.sdk.mailbox.exception.MailboxMessageValidResponseException
import com.belvozo.smack.sdk.mailbox.exception.WrongKeyException
import com.belvozo.smack.sdk.mailbox.request.DataPointRequest
import com.belvozo.smack.sdk.mailbox.response.DataPointHeaderResponse
import com.belvozo.smack.sdk.mailbox.response.HeaderResponse
import com.belvozo.smack.sdk.nfc.communication.toHexString
import com.belvozo.smack.sdk.smack.exception.ProtocolException
import com.belvozo.smack.sdk.smack.response.MailboxMessageValidReturnCode
import com.belvozo.smack.sdk.smack.response.SmackResponse

@ExperimentalUnsignedTypes
internal class MailboxValidator {

    @Throws(
        MailboxMessageValidResponseException::class
    )
    fun validateMailboxMessageValidResponseOrThrow(
        response: SmackResponse
    ) {
        // Only the CALL_APP_FUNCTION return code passes; any other code throws with the whole
        // response attached.
        if ( MailboxMessageValidReturnCode.fromResponse(response) != MailboxMessageValidReturnCode.CALL_APP_FUNCTION ) {
            throw MailboxMessageValidResponseException( response )
        }
    }

    @Throws(
        HeaderValidationException::class,
        WrongKeyException::class
    )
    fun validateHeaderResponseOrThrow( headerResponse: HeaderResponse ) {
        if ( !HeaderFlag.isResponseValid( headerResponse.flags ) ) {
            val exception = HeaderValidationException(
                message = "The response flags didn't contain RESPONSE_VALID. Flags: ${ headerResponse.flags }",
                flags = headerResponse.flags
            )

            // The exception is built first so that its own flag logic decides whether the failure
            // counts as a wrong key; if it does, the exception is wrapped in WrongKeyException
            // instead of being thrown directly.
            if ( exception.shouldBeHandledAsWrongKeyException )
                throw WrongKeyException( exception )
            else
                throw exception
        }
    }

    @Throws(
        ProtocolException::class
    )
    fun validateDataPointHeaderResponseOrThrow(
        dataPointRequest: DataPointRequest,
        response: DataPointHeaderResponse
    ) {
        // String data points compare only the value decoded from bytes 2 and 3 with the request's
        // data point value; the other bytes of the read word are not checked.
        if ( hasStringDataPointType( dataPointRequest ) && dataPointRequest.dataPoint.value != response.dataPointValue ) {
            // String only: Check that the read value matches the written value for string data point.
            throw ProtocolException(
                "Read string data point value from word at index 3 " +
                "doesn't match previously written data point value.\n" +
                "    written: ${ dataPointRequest.word.toHexString() }\n" +
                "    read:    ${ response.word.toHexString() }"
            )
        }

        // For all other types, the read word must equal the written word byte for byte;
        // contentEquals compares contents, not array references.
        if ( !hasStringDataPointType( dataPointRequest ) && !response.word.contentEquals( dataPointRequest.word ) ) {
            throw ProtocolException(
                "Read data point (${dataPointRequest.dataPoint}) word at index 3 " +
                "doesn't match previously written data point word.\n" +
                "    written: ${ dataPointRequest.word.toHexString() }\n" +
                "    read:    ${ response.word.toHexString() }"
            )
        }
    }

    @Throws(
        ProtocolException::class
    )
    fun validateHeaderAndDecryptionKeyOrThrow(
        header: HeaderResponse,
        decryptionKey: ByteArray?
    ) {
        // An unencrypted header passes whatever the key is. An encrypted header passes with any
        // non-null key, because the key's value is not checked here.
        if ( HeaderFlag.isEncrypted( header.flags ) && decryptionKey == null ) {
            throw ProtocolException( "The read data is encrypted but no decryption key was supplied." )
        }
    }

    @Throws(
        IllegalArgumentException::class
    )
    fun validateAppFunctionDataOrThrow( data: ByteArray ) {
        // A new size validator is created on each call. The message prints the Short limit in
        // decimal, so it reads 64.
        if ( !CallAppFunctionDataSizeValidator().isValid( data ) ) {
            throw IllegalArgumentException(
                "The maximum allowed data size for calling an app function is " +
                "${ CallAppFunctionDataSizeValidator.MAX_CALL_APP_FUNCTION_DATA_SIZE_BYTES } bytes " +
                "but was ${ data.size } bytes."
            )
        }
    }

    /**
     * Both branches of the data point check use this method, so they split exactly on the STRING
     * type and never both throw.
     */
    private fun hasStringDataPointType( dataPointRequest: DataPointRequest ) =
        dataPointRequest.dataPoint.dataType == DataPointType.STRING
}
