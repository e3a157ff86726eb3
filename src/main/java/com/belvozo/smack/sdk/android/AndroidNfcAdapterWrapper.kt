/*
 * Forwards foreground-dispatch enable and disable requests to the device's default NFC adapter.
 * The adapter is looked up again from the activity on every call. When the device has no adapter,
 * both methods do nothing and return null; otherwise they return Unit.
 */
package com.belvozo.smack.sdk.android

import android.app.Activity
import android.app.PendingIntent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import com.belvozo.smack.sdk.nfc.NfcAdapterWrapper

/**
 * Wrapper around the 'android.nfc.NfcAdapter' class.
 */
class AndroidNfcAdapterWrapper : NfcAdapterWrapper {
    override fun enableForegroundDispatch(
        activity: Activity,
        intent: PendingIntent,
        filters: Array<IntentFilter>,
        techLists: Array<Array<String>>
    ): Unit? {
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        // The safe call gives null as the result when the lookup finds no adapter, so callers can
        // tell a missing adapter apart from success.
        return adapter?.enableForegroundDispatch(activity, intent, filters, techLists)
    }

    override fun disableForegroundDispatch(activity: Activity): Unit? {
        val adapter = NfcAdapter.getDefaultAdapter(activity)
        return adapter?.disableForegroundDispatch(activity)
    }
}
