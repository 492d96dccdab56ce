// The day the hours search shows, kept in AstroHoursFragment's companion (currentCalendar).
package com.sollelix.astro.fragments

import java.util.Calendar

object CalendarHolder {
    /**
     * Reads the companion field each time and keeps nothing of its own.
     */
    fun getCalendar(): Calendar? = AstroHoursFragment.currentCalendar

    fun setCalendar(calendar: Calendar?) {
        AstroHoursFragment.currentCalendar = calendar
    }
}
