package com.sollelix.astro.utils

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import java.util.Calendar

/**
 * Draws hour and minute hands.
 */
class ClockHandsDrawer(
        private val hourHand: Drawable,
        private val minuteHand: Drawable
) {

    private var hourAngle = 0f
    private var minuteAngle = 0f
    private var showSeconds = false

    /**
     * Calculates the angles for the hour and minute hands based on the given time.
     */
    private fun updateAngles(calendar: Calendar) {
        val timeString = DateTimeUtils.formatDateTimeWithAmPm(calendar.timeInMillis)
        // Expects the formatted string to have the time on its second line as H:M:S; fewer lines
        // or fields throw.
        val parts = timeString.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val timePart = parts[1]
        val timeParts = timePart.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val hours = timeParts[0].toInt()
        val minutes = timeParts[1].toInt()
        // In the 12-hour pattern the last field reads "ss AM", so only its two digits are taken.
        val seconds = timeParts[2].take(2).toInt()

        // The extra 90 undoes the -90 applied in calculateHourAngle.
        hourAngle = ClockAngles.calculateHourAngle(hours, minutes) + 90

        // Minute hand moves 6 degrees per minute; with seconds shown it adds 0.1 degree per
        // second, e.g. 15:30 gives 180 + 3 = 183.
        minuteAngle = (minutes / 60f * 360f) + if (showSeconds) (seconds / 60f * 360f / 60f) else 0f
    }

    /**
     * Draws the clock hands on the canvas.
     */
    fun drawClock(canvas: Canvas, x: Int, y: Int, width: Int, height: Int, calendar: Calendar, boundsChanged: Boolean) {
        updateAngles(calendar)

        // Draw hour hand
        canvas.save()
        canvas.rotate(hourAngle, x.toFloat(), y.toFloat())
        // Bounds are set only when boundsChanged is true; otherwise the drawables keep their
        // previous bounds.
        if (boundsChanged) {
            val hourWidth = hourHand.intrinsicWidth
            val hourHeight = hourHand.intrinsicHeight
            hourHand.setBounds(x - (hourWidth / 2), y - (hourHeight / 2), x + (hourWidth / 2), y + (hourHeight / 2))
        }
        hourHand.draw(canvas)
        canvas.restore()

        // Draw minute hand
        canvas.save()
        canvas.rotate(minuteAngle, x.toFloat(), y.toFloat())
        if (boundsChanged) {
            val minuteWidth = minuteHand.intrinsicWidth
            val minuteHeight = minuteHand.intrinsicHeight
            minuteHand.setBounds(x - (minuteWidth / 2), y - (minuteHeight / 2), x + (minuteWidth / 2), y + (minuteHeight / 2))
        }
        minuteHand.draw(canvas)
        canvas.restore()
    }

    /**
     * Utility object for calculating clock hand angles.
     */
    companion object ClockAngles {
        fun calculateHourAngle(hour: Int, minute: Int): Float {
            var h = hour
            if (h < 0 || minute < 0) {
                // Only negatives are reduced mod 12; hours 13-23 stay as given, and angle % 360
                // wraps them, so 15:00 matches 3:00.
                h %= 12
            }

            var m = minute % 60

            if (h == 12) {
                h = 0
            }
            if (m == 60) {
                m = 0
            }

            // Hour hand moves 0.5 degree per minute of a 12-hour dial; e.g. 3:30 gives 210
            // minutes, 105 degrees, 15 after the -90 shift.
            val totalMinutes = h * 60 + m
            val angle = (totalMinutes * 0.5).toInt()
            val normalizedAngle = (angle - 90) % 360
            return (if (normalizedAngle < 0) normalizedAngle + 360 else normalizedAngle).toFloat()
        }
    }
}
