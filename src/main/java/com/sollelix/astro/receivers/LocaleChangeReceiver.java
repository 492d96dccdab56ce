/*
 * On a locale-change broadcast, relaunches the app's launcher activity as the root of a new task
 * and ends the process, so the app comes back up under the new locale. Any other action, a null
 * intent or a null context is ignored.
 */
package com.sollelix.astro.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sollelix.astro.utils.AndroidUtilsKt;

import java.util.Objects;

public final class LocaleChangeReceiver extends BroadcastReceiver {

    private static final String tag = LocaleChangeReceiver.class.getSimpleName();

    // relaunches the app in a fresh task and kills the current process
    private void restartApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        // makeRestartActivityTask builds an intent that starts the component as the root of a new
        // task, clearing any existing task.
        Intent restartIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(restartIntent);
        // Exiting right after startActivity ends this process, so the relaunched activity runs in
        // a fresh one.
        Runtime.getRuntime().exit(0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidUtilsKt.logCrash(tag + ": LocaleChangeReceiver::onReceive()");
        // Objects.equals tolerates a null action, and the ternary covers a null intent.
        if (Objects.equals(intent != null ? intent.getAction() : null, Intent.ACTION_LOCALE_CHANGED)
                && context != null) {
            restartApp(context);
        }
    }
}
