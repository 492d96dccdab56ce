/*
 * Parses and formats date-time text for the app, using the user's chosen date and time patterns,
 * and builds calendars shifted to a selected time zone. Free-form text goes through
 * normalizeDateString, then parseDateFlexible tries the RFC-style patterns and hands over to
 * parseIsoDate. Each fallback is told not to call back, so at most one hand-over happens before
 * the current time is returned. currentCalendar and convertToCurrentZone shift instants so that a
 * calendar read in the device zone shows the selected zone's wall-clock time. The format and parse
 * methods pair by pattern, such as formatDateTimeSeconds with the two-line branch of
 * parseCalendar.
 */
package com.sollelix.astro.utils

import android.util.Log
import com.sollelix.astro.R
import com.sollelix.astro.utils.prefs.DeviceTimeZonePref
import com.sollelix.astro.utils.prefs.TimeZonePref
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateTimeUtils {

    /**
     * Replaced as plain substrings anywhere in the text; MEST must come before EST, or its tail
     * would become -0500 and leave M-0500, which no pattern parses.
     */
    private val TIMEZONE_OFFSETS = arrayOf(arrayOf("MEST", "+0200"), arrayOf("EST", "-0500"), arrayOf("PST", "-0800"), arrayOf("ICT", "+0700"))

    /**
     * DateFormat.parse may stop before the end of the text, so the zoned patterns come first; the
     * zoneless last one would also accept the leading part of a zoned string and drop its offset.
     */
    private val RFC_FORMATS = arrayOf<DateFormat>(SimpleDateFormat("d' 'MMM' 'yy' 'HH:mm:ss' 'Z", Locale.US),
            SimpleDateFormat("d' 'MMM' 'yy' 'HH:mm:ss' 'z", Locale.US),
            SimpleDateFormat("d' 'MMM' 'yy' 'HH:mm:ss", Locale.US))
    /**
     * Tried in this order; the date-only pattern last accepts any text that starts with a
     * yyyy-MM-dd date.
     */
    private val ISO_FORMATS = arrayOf<DateFormat>(SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ssZ", Locale.US),
            SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.SSSz", Locale.US),
            SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US),
            SimpleDateFormat("yyyy-MM-dd", Locale.US))
    private val DATE_PATTERN = "dd/MM/yyyy"
    private val TIME_PATTERN = "HH:mm"

    /**
     * Renamed on the JVM so this getter does not clash with getDatePattern() below; the pattern is
     * picked from the resource array by the stored date format index.
     */
    @get:JvmName("datePatternValue")
    val datePattern: String
        get() = getStringArray(R.array.date_formats)[AppPreferences.settings.dateFormatIndex()]

    /**
     * Any index above zero selects 12-hour text with an AM/PM marker, otherwise 24-hour; both
     * include seconds.
     */
    private val timePattern: String
        get() = if (AppPreferences.settings.timeFormatIndex() > 0) "hh:mm:ss a" else "HH:mm:ss"

    /**
     * Example: "Thu, 28 Feb 2013 18:01:48 EST" becomes "28 Feb 2013 18:01:48 -0500", and
     * "2013-02-28T18:01:48.805Z" becomes "2013-02-28 18:01:48.805+0000".
     */
    private fun normalizeDateString(start: String): String {
        // to remove day on front
        var dateStr = start
        // Only the first ", " is cut, together with everything before it.
        var x = dateStr.indexOf(", ")
        if (x != -1) {
            dateStr = dateStr.substring(x + 2)
        }
        // A T counts as the date-time separator only when digits sit on both sides.
        dateStr = dateStr.replace("([0-9])T([0-9])".toRegex(), "$1 $2")
        // trailing Z (UTC) as an offset, e.g. 2013-02-28T18:01:48.805Z
        dateStr = dateStr.replace("Z$".toRegex(), "+0000")
        // to remove duplicate whitespace
        dateStr = dateStr.replace(" {2}".toRegex(), " ")
        // trim leading and trailing whitespace
        var len = dateStr.length - 1
        var start = 0
        var inside = false
        // One pass trims both ends: it walks forward past leading spaces, then, after the first
        // visible character, walks back from the end. Example: "  ab " moves start to 2, then len
        // from 4 to 3, then breaks on 'b', giving "ab".
        for (i in start..len) {
            val c = dateStr[if (inside) len else i]
            if (c <= ' ') {
                if (inside) len-- else start++
            } else if (inside) {
                break
            } else {
                inside = true
            }
        }
        // Empty or all-space input leaves start at len + 1, so this yields an empty string rather
        // than throwing.
        dateStr = dateStr.substring(start, len + 1)
        // replace zone abbreviations with numeric offsets
        for (pair in TIMEZONE_OFFSETS) {
            dateStr = dateStr.replace(pair[0], pair[1])
        }
        return dateStr
    }

    /**
     * Full parse of free text: normalize, then RFC patterns, then ISO patterns, then the current
     * time.
     */
    private fun parseDateText(start: String): Date {
        val dateStr = normalizeDateString(start)
        return parseDateFlexible(dateStr, true)
    }

    /**
     * Dates after the current moment are clamped to now. With the fallback flag set, an ISO miss
     * tries the RFC patterns once with the flag cleared, so the two methods cannot recurse
     * further.
     */
    private fun parseIsoDate(dateString: String, parseFlexibleFallback: Boolean): Date {
        for (format in ISO_FORMATS) {
            try {
                var date = format.parse(dateString) ?: return Date()
                if (date.time > System.currentTimeMillis()) {
                    date = Date(System.currentTimeMillis())
                }
                return date
            } catch (e: ParseException) {
                // continue
            }

        }
        return if (parseFlexibleFallback) {
            parseDateFlexible(dateString, false)
        } else {
            DateTime.now().toDate()
        }
    }

    /**
     * A newline marks the two-line text that formatDateTimeSeconds writes. The calendar is the
     * shifted one from currentCalendar, and unparseable text yields its shifted current time.
     */
    fun parseCalendar(dateTime: String): Calendar {
        val instance = currentCalendar

        var format: SimpleDateFormat? = null
        if (dateTime.contains("\n")) {
            format = SimpleDateFormat(datePattern + "\nHH:mm:ss", Locale.getDefault())
        } else {
            format = SimpleDateFormat(datePattern, Locale.getDefault())
        }
        var date: Date?
        try {
            date = format.parse(dateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            date = Date(currentCalendar.timeInMillis)
        }

        instance.time = date ?: Date()
        return instance
    }

    fun parseCalendarFromDate(dateOnly: String): Calendar {
        val instance = Calendar.getInstance()

        val sdf = SimpleDateFormat(datePattern, Locale.getDefault())
        // Throws ParseException on input not matching the date pattern that formatDate uses.
        val date = sdf.parse(dateOnly) ?: Date()

        instance.timeInMillis = date.time

        return instance
    }

    /**
     * A null timestamp formats the epoch; text that is not a whole number makes toLong throw
     * NumberFormatException.
     */
    fun formatTimestamp(timestamp: String?): String {
        val millis = timestamp?.toLong() ?: 0L
        val date = Date(millis)
        return SimpleDateFormat(datePattern, Locale.getDefault()).format(date)
    }

    /**
     * Uses the fixed dd/MM/yyyy pattern, not the user's chosen date format.
     */
    fun formatDate(timestamp: Long): String {
        val date = Date(timestamp)
        return SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date)
    }

    fun formatDateTime(timestamp: Long): String {
        val date = Date(timestamp)
        return SimpleDateFormat(datePattern + " " + TIME_PATTERN, Locale.getDefault()).format(date)
    }

    /**
     * Returns a calendar whose instant is shifted so that, read in the device zone, it shows the
     * wall-clock time of the chosen zone now. Example: with the device at GMT+1 showing 12:00 and
     * the selected zone at GMT-5, the calendar shows 06:00, an instant six hours earlier.
     */
    @get:Synchronized
    @get:JvmName("currentCalendarNow")
    val currentCalendar: Calendar
        get() {
            // pick the selected, then the detected, then the default time zone
            val selected = TimeZonePref.Companion
            val tzString: String
            if (selected.timeZone.length > 0) {
                tzString = selected.timeZone
            } else {
                val detected = DeviceTimeZonePref.Companion
                if (detected.deviceTimeZone.length > 0) {
                    tzString = detected.deviceTimeZone
                } else {
                    tzString = TimeZone.getDefault().id
                }
            }
            // The offset is the one in effect now, daylight saving included, so the fixed GMT id
            // built below matches the zone only around the present moment.
            val offset = DateTimeUtils.getOffsetMillis(tzString)

            // format offset as a GMT time zone id
            var offsetInMinutes = TimeUnit.MILLISECONDS.toMinutes(offset)
            // Example: +330 minutes gives hour 5, minute 30 and the id GMT+5:30; -300 gives hour
            // -5, whose own minus sign supplies the sign, and the id GMT-5:00.
            val timePrefix = if (offsetInMinutes / 60 > 0) "GMT+" else "GMT"
            val hour = offsetInMinutes / 60
            val minute = offsetInMinutes % 60

            // read the current local time of that zone through Joda
            val dateTimeZone = DateTimeZone.forTimeZone(
                    TimeZone.getTimeZone(timePrefix + hour + ":" + if (minute == 0L) "00" else Math.abs(minute).toString()))
            var timeInMillis: Long
            val currentTime = Calendar.getInstance().timeInMillis
            try {
                // The ISO text ends in the zone offset, which this pattern leaves unread, so the
                // zone's wall-clock time is parsed as device-local time. A failed parse keeps the
                // unshifted current time.
                val iso = DateTime().withZone(dateTimeZone).toLocalDateTime().toDateTime(dateTimeZone).toString()
                timeInMillis = (SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).parse(iso)
                        ?: Date()).time
            } catch (e: ParseException) {
                timeInMillis = (currentTime)
                e.printStackTrace()
            }

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeInMillis
            return calendar
        }

    /**
     * Shifts a device-zone instant to the selected zone using the offsets in effect at that
     * instant: default +1h and selected -5h subtract 6h.
     */
    fun convertToCurrentZone(input: Long): Long {
        // Get the time zones
        val defaultZone = TimeZone.getDefault()
        // An empty or unknown id makes getTimeZone return GMT, so this method does not fall back
        // to the detected or device zone as currentCalendar does.
        val selectedZone = TimeZone.getTimeZone(TimeZonePref.Companion.timeZone)

        // Shift by the difference of the offsets (raw plus daylight saving) at that instant
        return input - (defaultZone.getOffset(input) - selectedZone.getOffset(input))
    }

    /**
     * An unknown id resolves to GMT and gives 0.
     */
    fun getOffsetMillis(tzString: String): Long {
        val tz = TimeZone.getTimeZone(tzString)
        val dtz = DateTimeZone.forTimeZone(tz)
        return dtz.getOffset(DateTime.now().millis).toLong()
    }

    fun formatDate(date: Date): String {
        return SimpleDateFormat(datePattern, Locale.getDefault()).format(date)
    }

    /**
     * Follows the 12/24-hour setting through timePattern; formatTimeAlt produces the same text.
     */
    fun formatTime(timestamp: Long): String {
        val date = Date(timestamp)
        return SimpleDateFormat(timePattern, Locale.getDefault()).format(date)
    }

    fun formatTimeAlt(timestamp: Long): String {
        val date = Date(timestamp)
        return SimpleDateFormat(timePattern, Locale.getDefault()).format(date)
    }

    /**
     * Shows minutes only and is always 24-hour, with the date and time on separate lines.
     */
    fun formatDateTimeMinutes(timestamp: Long): String {
        var date = Date(timestamp)
        return SimpleDateFormat(datePattern + "\n" + TIME_PATTERN, Locale.getDefault()).format(date)
    }

    fun formatDateTimeWithAmPm(timestamp: Long): String {
        var date = Date(timestamp)
        return SimpleDateFormat(datePattern + "\n" + timePattern, Locale.getDefault()).format(date)
    }

    /**
     * Uses the formatter's default locale and always shows 24-hour time with seconds, matching the
     * two-line pattern that parseCalendar reads back.
     */
    fun formatDateTimeSeconds(timestamp: Long): String {
        var date = Date(timestamp)
        return SimpleDateFormat(datePattern + "\nHH:mm:ss").format(date)
    }

    /**
     * Empty text gives the current time; any exception while parsing is logged and also leaves the
     * current time.
     */
    fun parseTimeMillis(dateTime: String): Long {
        var date: DateTime = DateTime.now();
        if (dateTime.isEmpty()) {
            date = DateTime.now()
        } else {
            try {
                date = DateTime(parseDateText(dateTime).time);
            } catch (e: Exception) {
                Log.d("NULL", "DATETIMEUTILS");
            }
        }


        return date.millis
    }

    /**
     * Same clamping and fallback rules as parseIsoDate, with the RFC patterns tried first; text
     * that neither family parses yields the current time.
     */
    fun parseDateFlexible(dateString: String, parseIsoFallback: Boolean): Date {
        for (format in RFC_FORMATS) {
            try {
                var date = format.parse(dateString) ?: return Date()
                if (date.time > System.currentTimeMillis()) {
                    date = Date(System.currentTimeMillis())
                }
                return date
            } catch (e: ParseException) {
                // continue
            }

        }
        return if (parseIsoFallback) {
            parseIsoDate(dateString, false)
        } else {
            DateTime.now().toDate()
        }
    }

    /**
     * Function forms of the properties above; getCurrentCalendar and getDefaultCalendar return the
     * same shifted calendar.
     */
    fun getDatePattern(): String = datePattern

    fun getCurrentCalendar(): Calendar = currentCalendar

    fun getDefaultCalendar(): Calendar = currentCalendar

    /**
     * Goes through the string overload, so the value is formatted with the user's date pattern.
     */
    fun formatTimestamp(timestamp: Long): String = formatTimestamp(timestamp.toString())

    fun toCalendar(dateOnly: String): Calendar = parseCalendarFromDate(dateOnly)

    object Clock {
        val currentCalendar: Calendar
            get() = DateTimeUtils.currentCalendar
    }

}
