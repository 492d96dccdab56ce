package com.sollelix.astro.calendardaterangepicker.customviews

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormat
import java.util.Calendar

/**
 * Date-range picker: a month calendar where the first tap sets the start day and the second the
 * end day (a third tap starts over), a line showing the range, and Cancel / OK buttons reported to
 * the [ActionListener]. OK before any tap confirms the day shown. The range runs from the start of
 * the first day to the end of the last one.
 */
class RangeCalendarView(context: Context, private val actionListener: ActionListener) : LinearLayout(context) {

    interface ActionListener {
        fun onConfirm(startDate: Calendar, endDate: Calendar)

        fun onCancel()
    }

    interface CalendarListener {
        fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)

        fun onClosed()
    }

    private var calendarListener: CalendarListener? = null
    private var start: Calendar? = null
    private var end: Calendar? = null
    private val calendarView = CalendarView(context)
    private val rangeText = TextView(context)

    init {
        orientation = VERTICAL
        addView(calendarView)
        rangeText.gravity = Gravity.CENTER
        addView(rangeText)
        val buttons = LinearLayout(context)
        buttons.gravity = Gravity.END
        buttons.addView(Button(context).apply {
            setText(android.R.string.cancel)
            setOnClickListener { actionListener.onCancel() }
        })
        buttons.addView(Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener { confirm() }
        })
        addView(buttons)
        calendarView.setOnDateChangeListener { _, year, month, day -> onDayPicked(dayStart(year, month, day)) }
    }

    /**
     * The listener hears of each completed range as soon as its second day is tapped.
     */
    fun setCalendarListener(listener: CalendarListener?) {
        calendarListener = listener
    }

    private fun onDayPicked(day: Calendar) {
        val first = start
        // Starts a new range when none is open or the last one is complete.
        if (first == null || end != null) {
            start = day
            end = null
        } else if (day.before(first)) {
            start = day
            end = first
        } else {
            // Tapping the start day again gives a one-day range.
            end = day
        }
        val format = DateFormat.getDateInstance()
        val till = end
        rangeText.text = format.format(start!!.time) + if (till != null) " - " + format.format(till.time) else ""
        // The listener gets the start at 00:00 and the end day's last millisecond.
        if (till != null) calendarListener?.onDateRangeSelected(start!!, dayEnd(till))
    }

    private fun confirm() {
        // calendarView.date is in ms, so the shown day is read back through a Calendar.
        val shown = Calendar.getInstance().apply { timeInMillis = calendarView.date }
        val from = start ?: dayStart(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH))
        // With only a start tapped, the range is that single day.
        actionListener.onConfirm(from, dayEnd(end ?: from))
    }

    private fun dayStart(year: Int, month: Int, day: Int): Calendar = Calendar.getInstance().apply {
        // clear() zeroes every field, so the day starts at 00:00:00.000 in the default zone.
        clear()
        set(year, month, day)
    }

    /**
     * Works on a clone, so the given day is not changed. The 5th at 00:00 gives the 5th at
     * 23:59:59.999.
     */
    private fun dayEnd(day: Calendar): Calendar = (day.clone() as Calendar).apply {
        add(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MILLISECOND, -1)
    }
}
