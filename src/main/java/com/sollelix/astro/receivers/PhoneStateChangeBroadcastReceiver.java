/*
 * Receiver that accepts any broadcast it is registered for and does nothing with it.
 */
package com.sollelix.astro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class PhoneStateChangeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
