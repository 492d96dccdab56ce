// Field setter the component calls for AlarmScheduler (stands for Dagger's generated members injector).
package com.sollelix.astro.job_scheduler;

import android.app.Application;

import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.utils.PlanetaryHours;

/**
 * Each method writes one field directly, with no null check, so those fields must be reachable
 * from this package.
 */
public final class ReminderJobMembersInjector {
    public static void injectAlarmDao(AlarmScheduler instance, AlarmDao alarmDao) {
        instance.alarmDao = alarmDao;
    }

    public static void injectPlanetaryHours(AlarmScheduler instance, PlanetaryHours planetaryHours) {
        // The PlanetaryHours instance lands in the field named astroClock.
        instance.astroClock = planetaryHours;
    }

    public static void injectApplication(AlarmScheduler instance, Application application) {
        // The Application becomes the scheduler's context.
        instance.context = application;
    }
}
