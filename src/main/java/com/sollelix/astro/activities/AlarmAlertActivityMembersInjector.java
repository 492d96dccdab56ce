// Field setter the component calls for AlarmAlertActivity (stands for Dagger's generated members injector).
package com.sollelix.astro.activities;

import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.utils.PlanetaryHours;

public final class AlarmAlertActivityMembersInjector {
    public static void injectPlanetaryHours(AlarmAlertActivity instance, PlanetaryHours planetaryHours) {
        // The parameter is stored under a different name: astroClock gets the planetary hours.
        instance.astroClock = planetaryHours;
    }

    public static void injectAlarmDao(AlarmAlertActivity instance, AlarmDao alarmDao) {
        // Plain field write; the activity must not read alarmDao before this runs.
        instance.alarmDao = alarmDao;
    }
}
