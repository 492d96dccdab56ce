/*
 * Writes the alarm DAO into the field that AlarmAlertBroadcastReceiver uses in onReceive to load
 * alarms.
 */
package com.sollelix.astro.receivers;

import com.sollelix.astro.alarm.AlarmDao;

public final class AlarmAlertBroadcastReceiverInjector {

    public static void inject(AlarmAlertBroadcastReceiver instance, AlarmDao alarmDao) {
        instance.alarmDao = alarmDao;
    }
}
