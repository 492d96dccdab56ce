package com.sollelix.astro.fragments;

import com.sollelix.astro.alarm.AlarmDao;

// Sets the injected field from outside the fragment.
public final class HoursSearchFragmentAccessor {

    /**
     * Assigns the alarm DAO to the alarmDao field.
     */
    public static void setAlarmDao(HoursSearchFragment accessee, AlarmDao value) {
        accessee.alarmDao = value;
    }
}
