/*
 * Declares enabling and disabling NFC foreground dispatch for an activity; both methods return a
 * nullable Unit.
 */
package com.belvozo.smack.sdk.nfc

import android.app.Activity
import android.app.PendingIntent
import android.content.IntentFilter

interface NfcAdapterWrapper {
    /**
     * Takes the pending intent, intent filters and tech lists that dispatch uses.
     */
    fun enableForegroundDispatch(
        activity: Activity,
        intent: PendingIntent,
        filters: Array<IntentFilter>,
        techLists: Array<Array<String>>
    ): Unit?

    fun disableForegroundDispatch(activity: Activity): Unit?
}
