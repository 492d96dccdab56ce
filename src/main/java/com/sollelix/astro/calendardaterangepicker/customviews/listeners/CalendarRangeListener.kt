package com.sollelix.astro.calendardaterangepicker.customviews.listeners

import com.sollelix.astro.calendardaterangepicker.customviews.RangeCalendarView
import java.util.Calendar

/**
 * The range picker's listener under the names the search screen uses.
 */
interface CalendarRangeListener : RangeCalendarView.CalendarListener {
    /**
     * Implementers write only this and onDismiss. The range picker always passes non-null dates
     * here.
     */
    fun onRangeSelected(from: Calendar?, till: Calendar?)

    fun onDismiss()

    /**
     * The range picker's callbacks forward to the search-screen names by default.
     */
    override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) = onRangeSelected(startDate, endDate)

    override fun onClosed() = onDismiss()
}
