/*
 * Wraps a day cell's layout, taking its first child as a header view and its second as the day
 * text, and builds integer date keys from year, month and day digits in that order.
 */
package com.sollelix.astro.calendar.cell

import android.view.View
import android.widget.RelativeLayout
import com.sollelix.astro.calendardaterangepicker.customviews.CustomTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarDayCell(val layout: RelativeLayout) {
    val headerView: View = layout.getChildAt(0)
    val dayText: CustomTextView = layout.getChildAt(1) as CustomTextView

    companion object DateKeyFactory {
        private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())

        fun toDateKey(calendar: Calendar): Int {
            return dateFormat.format(calendar.time).toInt()
        }
    }
}
