// Field setter the component calls for AlarmPreferencesActivity (stands for Dagger's generated members injector).
package com.sollelix.astro.activities;

import com.sollelix.astro.alarm.AlarmDao;

public final class AlarmPreferencesActivityMembersInjector {
    public static void injectAlarmDao(AlarmPreferencesActivity instance, AlarmDao alarmDao) {
        // Plain field write; the activity must not read alarmDao before this runs.
        instance.alarmDao = alarmDao;
    }
}
