/*
 * STAND-IN, not part of the library: a Robolectric shadow of android.nfc.tech.NfcA that hands the
 * frames of NfcA.transceive to a simulated tag, since under Robolectric no NFC chip answers them.
 * Connect, isConnected and close keep Robolectric's own ShadowBasicTagTechnology behaviour and
 * bring the simulated tag into and out of the field.
 */
package com.belvozo.smack.sdk.stubs

import android.nfc.tech.NfcA
import com.belvozo.smack.sdk.nfc.NfcConnection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBasicTagTechnology

@Implements(NfcA::class)
class ShadowSimulatedNfcA : ShadowBasicTagTechnology() {

    @Implementation
    public override fun connect() {
        super.connect()
        simulatedTag().connect()
    }

    @Implementation
    public override fun close() {
        super.close()
        simulatedTag().disconnect()
    }

    @Implementation
    protected fun transceive(data: ByteArray): ByteArray = simulatedTag().sendByteArray(data)

    companion object {
        /** The tag every NfcA talks to. */
        var tag: NfcConnection? = null

        private fun simulatedTag() = checkNotNull(tag) { "No simulated tag is set." }
    }
}
