/*
 * Computes sun rise and set data for a calendar day and for the day after. It uses the latitude
 * and longitude stored in settings and the time zone held by TimeZonePref. Each result comes from
 * a separate SunTimes query anchored at that day's midnight, and the two are returned as a Pair.
 */
package com.sollelix.astro.utils;

import org.shredzone.commons.suncalc.SunTimes;
import com.sollelix.astro.utils.prefs.TimeZonePref;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kotlin.Pair;

public final class DayBoundsCalculator {
    public static final DayBoundsCalculator instance = new DayBoundsCalculator();

    private DayBoundsCalculator() {
    }

    public final Pair<SunTimes, SunTimes> getDayRange(Calendar day) {
        Calendar current = DateTimeUtils.INSTANCE.getCurrentCalendar();
        // Works on a fresh calendar so the caller's day is not modified.
        current.setTimeInMillis(day.getTimeInMillis());
        // Seconds and milliseconds are left unchanged.
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        String timeZone = TimeZonePref.Companion.getTimeZone();
        // The zone is set after the fields, so the midnight is computed in the preference zone.
        current.setTimeZone(TimeZone.getTimeZone(timeZone));
        SunTimes.Parameters builder = SunTimes.compute().on(current);
        AppPreferences.Settings settings = AppPreferences.settings;
        double lat = settings.getLat();
        double lon = settings.getLon();
        timeZone = TimeZonePref.Companion.getTimeZone();
        SunTimes today = builder.at(lat, lon)
                .timezone(timeZone).execute();

        // Rebuilt from day rather than copied from current, then moved one day forward.
        Calendar tomorrow = DateTimeUtils.INSTANCE.getCurrentCalendar();
        tomorrow.setTime(new Date(day.getTimeInMillis()));
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.setTimeZone(TimeZone.getTimeZone(TimeZonePref.Companion.getTimeZone()));
        // Adding 1 rolls over month and year ends.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        SunTimes next = SunTimes.compute()
                .on(tomorrow)
                .at(settings.getLat(), settings.getLon())
                .timezone(TimeZonePref.Companion.getTimeZone()).execute();
        // first holds the given day and second the following day.
        return new Pair<>(today, next);
    }
}
