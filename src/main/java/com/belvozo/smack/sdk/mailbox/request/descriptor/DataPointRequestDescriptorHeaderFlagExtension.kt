package com.belvozo.smack.sdk.mailbox.request.descriptor

import com.belvozo.smack.sdk.mailbox.HeaderFlag

/**
 * Only the encryption flag depends on the descriptor. With no key the list is empty.
 */
internal object DataPointRequestDescriptorHeaderFlagExtension {

    /**
     * The flags of the request's header: encrypted when the descriptor has a key.
     */
    fun getHeaderFlags(descriptor: DataPointRequestDescriptor): List<HeaderFlag> =
        listOfNotNull(HeaderFlag.PAYLOAD_IS_ENCRYPTED.takeIf { descriptor.encryptionKey != null })
}
