package com.sollelix.astro.utils;

import com.sollelix.astro.suncalc.SunTimes;
import com.sollelix.astro.utils.prefs.TimeZonePref;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import kotlin.Pair;

/**
 * Computes sun times for a given day and the day after, using the stored location and time zone.
 */
public final class DayBoundsCalculator {
    public static final DayBoundsCalculator instance = new DayBoundsCalculator();

    private DayBoundsCalculator() {
    }

    public final Pair<SunTimes, SunTimes> getDayRange(Calendar day) {
        Calendar current = DateTimeUtils.INSTANCE.getCurrentCalendar();
        current.setTimeInMillis(day.getTimeInMillis());
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE; seconds and milliseconds are left
        // unchanged.
        current.set(11, 0);
        current.set(12, 0);
        String timeZone = TimeZonePref.instance.getTimeZone();
        // The zone is set after the fields, so the computed midnight is in the calendar's original
        // zone, not the preference zone.
        current.setTimeZone(TimeZone.getTimeZone(timeZone));
        SunTimes.Builder builder = (SunTimes.Builder) SunTimes.builder().date(current);
        AppPreferences.Settings settings = AppPreferences.settings;
        double lat = settings.getLat();
        double lon = settings.getLon();
        timeZone = TimeZonePref.instance.getTimeZone();
        SunTimes today = (SunTimes) ((SunTimes.Builder) ((SunTimes.Builder) builder.location(lat, lon))
                .timeZone(timeZone)).calculate();

        Calendar sunrise = Calendar.getInstance();
        Date todaysunrise = today.getSunrise();
        // A missing sunrise or sunset (for example polar day or night) becomes epoch 0 rather than
        // null.
        sunrise.setTimeInMillis(todaysunrise != null ? todaysunrise.getTime() : 0L);

        Calendar sunset = Calendar.getInstance();
        Date todaysunset = today.getSunset();
        sunset.setTimeInMillis(todaysunset != null ? todaysunset.getTime() : 0L);

        Calendar tomorrow = DateTimeUtils.INSTANCE.getCurrentCalendar();
        tomorrow.setTime(new Date(day.getTimeInMillis()));
        tomorrow.set(11, 0);
        tomorrow.set(12, 0);
        // Field 5 is DAY_OF_MONTH; adding 1 rolls over month and year ends.
        tomorrow.add(5, 1);

        SunTimes next = (SunTimes) ((SunTimes.Builder) ((SunTimes.Builder) ((SunTimes.Builder) SunTimes.builder()
                .date(tomorrow))
                .location(settings.getLat(), settings.getLon()))
                .timeZone(TimeZonePref.instance.getTimeZone())).calculate();
        // Only the raw SunTimes objects are returned; the sunrise and sunset calendars built above
        // are not used.
        return new Pair<>(today, next);
    }
}
