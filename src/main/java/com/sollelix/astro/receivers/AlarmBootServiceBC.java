/*
 * After device boot, starts NotificationService unless it is already running; broadcasts with no
 * action or any other action are ignored.
 */
package com.sollelix.astro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.sollelix.astro.services.NotificationService;
import com.sollelix.astro.utils.AndroidUtilsKt;
import com.sollelix.astro.utils.ServiceRunningChecker;

public final class AlarmBootServiceBC extends BroadcastReceiver {

    private static final String tag = AlarmBootServiceBC.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                AndroidUtilsKt.logCrash(tag + ": onReceive()");
                // Returning early avoids sending a second start command to a service that is
                // already up.
                if (ServiceRunningChecker.Companion.isRunning(NotificationService.class, context)) {
                    return;
                }
                Intent serviceIntent = new Intent(context, NotificationService.class);
                // Above API 25, that is Android 8.0 and later, a start from the background must go
                // through startForegroundService, and the service then has to call
                // startForeground, which NotificationService does in onStartCommand.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
