/*
 * Converts between a Calendar and epoch milliseconds; toCalendar builds its Calendar in the
 * default time zone and locale.
 */
package com.sollelix.astro.alarm;

import java.util.Calendar;

public final class CalendarConverter {

    public final long toMillis(Calendar time) {
        return time.getTimeInMillis();
    }

    public final Calendar toCalendar(long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return calendar;
    }

}
