/*
 * Rx consumer that, once an alarm config arrives, acquires wake locks and opens the alert activity
 * for the alarm id it was built with.
 */
package com.sollelix.astro.receivers;

import android.content.Context;
import android.content.Intent;

import com.sollelix.astro.activities.AlarmAlertActivity;
import com.sollelix.astro.alarm.AlarmConfig;
import com.sollelix.astro.utils.WakeLockManager;

import io.reactivex.functions.Consumer;

final class AlarmActivityStarter implements Consumer<AlarmConfig> {
    final Context context;
    final int alarmId;

    AlarmActivityStarter(Context context, int alarmId) {
        this.context = context;
        this.alarmId = alarmId;
    }

    @Override
    public void accept(AlarmConfig config) {
        WakeLockManager.INSTANCE.acquireWakeLocks(context);
        Intent playIntent = new Intent(context, AlarmAlertActivity.class);
        // The activity receives the id captured at construction, not a value read from the config
        // passed to accept.
        playIntent.putExtra("alarm", alarmId);
        // NEW_TASK is required to start an activity from a non-activity context such as a
        // receiver; CLEAR_TASK drops the task's existing activities first.
        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(playIntent);
    }
}
