package com.sollelix.astro.fragments.alarm;

import com.sollelix.astro.alarm.AlarmDao;

// Sets the injected field from outside the view model.
public final class AlarmViewModelAccessor {

    public static void setAlarmDao(AlarmViewModel accessee, AlarmDao value) {
        accessee.alarmDao = value;
    }
}
