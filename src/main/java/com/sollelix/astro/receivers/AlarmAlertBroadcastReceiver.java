/*
 * Handles an alarm broadcast: it injects the DAO, refreshes the service notification state, reads
 * the alarm id from the intent extras and, for a positive id, looks that alarm up on the io
 * scheduler. An enabled alarm is handed on the main thread to AlarmActivityStarter, a disabled one
 * is filtered out, and a lookup error goes to AlarmErrorLogger.
 */
package com.sollelix.astro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.utils.AndroidUtilsKt;
import com.sollelix.astro.utils.NotificationHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public final class AlarmAlertBroadcastReceiver extends BroadcastReceiver {

    private static final String tag = AlarmAlertBroadcastReceiver.class.getSimpleName();

    /**
     * Set by the component's inject call at the start of onReceive, before the lookup uses it.
     */
    public AlarmDao alarmDao;

    /**
     * Injection happens when a broadcast arrives, after the application has built the component.
     */
    public AlarmAlertBroadcastReceiver() {
    }

    /**
     * Shared with AlarmErrorLogger so its log lines carry this receiver's tag.
     */
    public static String getTag() {
        return tag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppComponentKt.getComponent().inject(this);
        AndroidUtilsKt.logCrash(tag + ": AlarmAlertBroadcastReceiver: onReceive()");
        new NotificationHelper().updateServiceState(context);
        Bundle extras = intent.getExtras();
        // 0 means no alarm, so a missing extra or a non-positive id skips the lookup entirely.
        int alarm = 0;
        if (extras != null && extras.containsKey("alarm")) {
            alarm = extras.getInt("alarm");
        }
        if (alarm > 0) {
            AndroidUtilsKt.logCrash(tag + ": alarm triggered " + alarm);

            CompositeDisposable disposables = new CompositeDisposable();
            // only enabled alarms open the alert screen
            disposables.add(alarmDao.findById(alarm).filter(ActiveAlarmFilter.INSTANCE)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AlarmActivityStarter(context, alarm), new AlarmErrorLogger(alarm)));
        }
    }
}
