/*
 * Builds the 24 planetary hours of a day by splitting sunrise-to-sunset and sunset-to-next-sunrise
 * into twelve equal parts each, and names each part after a planet from a ruler list rotated to
 * the weekday. Callers run syncWeekDay before fetchHours. fetchHours takes the sun times from a
 * JSON record list in CachedSunRiseSetPref, or computes and stores them, then passes them through
 * updateDayNight to buildHours. buildHours always rewrites the companion hoursCache, which every
 * instance shares, and an event key picks which further lists it fills. loadHoursForDay and
 * loadRange repeat this over several days, and updateLocation first settles a time zone.
 */
package com.sollelix.astro.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.list.listItems
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.activities.MapActivity
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.callbacks.AstroDataCallback
import com.sollelix.astro.cache.CachedSunrise
import com.sollelix.astro.cache.CachedSunriseValues
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.dialog.AllDayPopup
import com.sollelix.astro.models.AstroResponse
import com.sollelix.astro.api.AstroDataFetcher
import com.sollelix.astro.utils.prefs.AlarmTimePref
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.CurrentHourPref
import com.sollelix.astro.utils.prefs.CurrentPeriodDataPref
import com.sollelix.astro.utils.prefs.DeviceTimeZonePref
import com.sollelix.astro.utils.prefs.TimeZonePref
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Instances share the companion lists. clone uses Object.clone, which copies field references, so
 * a clone reads and writes the same hour lists as its source.
 */
class PlanetaryHours(private val context: Context) : Cloneable {

    /**
     * rotateWeek rotates this array by the same offset as hourPlanetArray, so entry i here belongs
     * to entry i of that array; it must have at least as many entries.
     */
    private val planetKeywordArray: Array<String> = context.resources.getStringArray(R.array.planets_keywords)

    /**
     * Order of the hour rulers; after rotation, getPlanetAt reads only its first seven positions
     * through index % 7.
     */
    private val hourPlanetArray: Array<String> = context.resources.getStringArray(R.array.planets_of_hours_array)
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so position 0 is the Sunday planet; rotateWeek
     * puts the selected weekday's planet first and looks it up in hourPlanetArray.
     */
    private val weekPlanetArray: Array<String> = context.resources.getStringArray(R.array.planets_of_week_array)
    private val moonKeywordArray: Array<String> = context.resources.getStringArray(R.array.moon_keywords)
    private val marsKeywordArray: Array<String> = context.resources.getStringArray(R.array.mars_keywords)
    private val mercuryKeywordArray: Array<String> = context.resources.getStringArray(R.array.mercury_keywords)
    private val jupiterKeywordArray: Array<String> = context.resources.getStringArray(R.array.jupiter_keywords)
    private val venusKeywordArray: Array<String> = context.resources.getStringArray(R.array.venus_keywords)
    private val saturnKeywordArray: Array<String> = context.resources.getStringArray(R.array.saturday_keywords)
    private val sunKeywordArray: Array<String> = context.resources.getStringArray(R.array.sun_keywords)
    /**
     * The open time-zone picker, kept so dismissDialog can close it; its onDismiss listener sets
     * it back to null.
     */
    private var dialog: MaterialDialog? = null
    /**
     * Sunset minus sunrise in milliseconds, updated only when the today key is built; dayDuration
     * below changes on every build.
     */
    var dayPeriod: Long = 0
        private set
    private var dayDuration: Long = 0
    var nightPeriod: Long = 0
        private set
    private var nightDuration: Long = 0
    /**
     * One twelfth of dayPeriod with the remainder dropped; a 12 h 30 min day of 45,000,000 ms
     * gives 3,750,000 ms, or 62.5 minutes.
     */
    var dayHourStep: Long = 0
        private set
    /**
     * Absolute value of the night length divided by twelve, also set only for the today key.
     */
    var nightHourStep: Long = 0
        private set
    /**
     * True while the picker is on screen; updateLocation reads it when the lookup returns
     * ZERO_RESULTS, to decide whether to open MapActivity.
     */
    var timezonePickerShown = false
    /**
     * The sideralDate of the hour that held the clock at the last isCacheStale call; when it
     * changes, the three-day window is rebuilt.
     */
    private var cachedDate = ""
    /**
     * Rows filled by loadKeywords, each an array of a keyword followed by its planet's name.
     */
    var groupOne: ArrayList<Array<String>> = ArrayList()
        private set
    var groupTwo: ArrayList<Array<String>> = ArrayList()
        private set
    var groupThree: ArrayList<Array<String>> = ArrayList()
        private set
    var groupFour: ArrayList<Array<String>> = ArrayList()
        private set
    private var groupFive: ArrayList<Array<String>> = ArrayList()
    private var moonKeywords: ArrayList<String> = ArrayList()
    private var marsKeywords: ArrayList<String> = ArrayList()
    private var mercuryKeywords: ArrayList<String> = ArrayList()
    private var jupiterKeywords: ArrayList<String> = ArrayList()
    private var venusKeywords: ArrayList<String> = ArrayList()
    private var saturnKeywords: ArrayList<String> = ArrayList()
    private var sunKeywords: ArrayList<String> = ArrayList()
    /**
     * Week planets starting from the selected weekday's planet; index 0 is read as
     * firstRotatedPlanet.
     */
    private var rotatedPlanets: ArrayList<String> = ArrayList()
    /**
     * The getter is renamed to planetsOfWeekList so it does not clash on the JVM with the
     * getPlanetsOfWeek function declared further down. The list holds the week planets in their
     * unrotated resource order.
     */
    @get:JvmName("planetsOfWeekList")
    var planetsOfWeek: ArrayList<String> = ArrayList()
        private set
    /**
     * Keywords shifted by the same offset as rotatedHourPlanets; getKeywordOfDay and
     * indexOfKeyword read it.
     */
    private var rotatedKeywords: ArrayList<String> = ArrayList()
    private var keywordsOfWeek: ArrayList<String> = ArrayList()
    /**
     * Empty until rotateWeek fills it, and getPlanetAt returns an empty name while it stays empty.
     */
    private var rotatedHourPlanets: ArrayList<String> = ArrayList()
    private var hourPlanets: ArrayList<String> = ArrayList()
    /**
     * The list last passed to findCurrentIndex.
     */
    private var currentHours = arrayListOf<HourModel>()
    /**
     * Both are rebuilt by every buildHours call, twelve entries each, before being copied into the
     * keyed lists.
     */
    private var dayHours: ArrayList<HourModel> = ArrayList()
    private var nightHours: ArrayList<HourModel> = ArrayList()
    /**
     * Filled for the widget and today keys with 24 entries and no next-sunrise marker;
     * loadHoursForDay appends it to cachedHours after each day it builds.
     */
    var combinationHours: ArrayList<HourModel> = ArrayList()
        private set

    /**
     * After a today build it holds 25 entries: 12 day hours, 12 night hours, and at index 24 an
     * entry whose start is the next sunrise, which ends hour 23.
     */
    var todayHours: ArrayList<HourModel>
        private set
    /**
     * Renamed to periodHoursList so the getter does not clash with getPeriodHours below; loadRange
     * appends 25 entries per day to this list.
     */
    @get:JvmName("periodHoursList")
    var periodHours: ArrayList<HourModel>
        private set
    /**
     * When all three days build, it holds three days of combinationHours in a row: indices 0 to 23
     * are the day before, 24 to 47 the given day and 48 to 71 the day after. This is why hoursNow
     * compares index 24 with todayHours[0].
     */
    var cachedHours: ArrayList<HourModel>
        private set
    /**
     * Filled for the combination key with 25 entries, including the next-sunrise marker; while it
     * is non-empty, buildHours clears hoursCache in place instead of replacing it.
     */
    var alarmHours: ArrayList<HourModel> = ArrayList()
        private set
    /**
     * Filled for the sideralDate key with 25 entries, marker included.
     */
    var widgetHours: ArrayList<HourModel> = ArrayList()
        private set

    /**
     * Each new instance replaces the companion allHours list, so hours gathered under the alarm
     * key by earlier instances are dropped.
     */
    init {
        context.resources.getStringArray(R.array.days_of_week_array)
        todayHours = ArrayList()
        Companion.allHours = ArrayList()
        periodHours = ArrayList()
        cachedHours = ArrayList()
    }

    /**
     * Builds text from the 1-based current hour, its planet and the formatted clock time, for
     * example "3 <planet> <time>" when the clock is in hour index 2. findCurrentIndex runs before
     * the size check, so even with an empty todayHours it writes 0 to CurrentHourPref before the
     * empty string is returned.
     */
    private fun currentHourInfo(): String {
        val currentIndex = findCurrentIndex(todayHours, true)
        val size = todayHours.size
        if (size == 0) return ""
        return if (currentHours != null) {
            (currentIndex + 1).toString() + " " + todayHours[currentIndex].hourPlanet + " " + DateTimeUtils.formatTimeAlt(DateTimeUtils.currentCalendar.timeInMillis)
        } else ""
    }

    /**
     * Matches the name against each planet's string resource, so the match follows the app's
     * language; an unknown or empty name, such as getPlanetAt gives before rotateWeek, yields "".
     */
    private fun planetKeyword(planet: String?): String {
        return when (planet) {
            getString(R.string.moon) -> getString(R.string.planet_keyword_moon)
            getString(R.string.mars) -> getString(R.string.planet_keyword_mars)
            getString(R.string.jupiter) -> getString(R.string.planet_keyword_jupiter)
            getString(R.string.venus) -> getString(R.string.planet_keyword_venus)
            getString(R.string.saturn) -> getString(R.string.planet_keyword_saturn)
            getString(R.string.sun) -> getString(R.string.planet_keyword_sun)
            getString(R.string.mercury) -> getString(R.string.planet_keyword_mercury)
            else -> ""
        }
    }

    /**
     * Returns the whole list as JSON, but saveRecords and updateRecord ignore that value and
     * serialise the list themselves once all entries are added.
     */
    private fun append(date: String, riseTime: Long, tomorrowRiseTime: Long, sunSetTime: Long, list: ArrayList<CachedSunrise>): String {
        list.add(CachedSunrise(date, CachedSunriseValues(riseTime, tomorrowRiseTime, sunSetTime)))
        return Gson().toJson(list)
    }

    /**
     * Synchronized on the instance, like buildHours and fetchHours. Both lengths are split with
     * integer division: sunrise 06:00 and sunset 18:30 give 45,000,000 ms and a day hour of
     * 3,750,000 ms; sunset 18:30 to next sunrise 06:05 gives 41,700,000 ms and a night hour of
     * 3,475,000 ms. Up to 11 ms of a remainder is dropped, so the twelfth day hour can end
     * slightly before sunSetMillis. The public period and step fields change only for the today
     * key.
     */
    @Synchronized
    private fun updateDayNight(startMillis: Long, tomorrowMillis: Long, sunSetMillis: Long, eventKey: String?, callback: (() -> Unit)?) {
        dayDuration = sunSetMillis - startMillis
        nightDuration = tomorrowMillis - sunSetMillis
        val dh = dayDuration / 12
        val nh = abs(nightDuration / 12)
        if (eventKey == EventKeys.today) {
            dayPeriod = dayDuration
            nightPeriod = nightDuration
            dayHourStep = dh
            nightHourStep = nh
        }
        buildHours(startMillis, dh, nh, tomorrowMillis, eventKey, callback)
    }

    /**
     * Gives the start of the hour after the given one, which is the end of the given hour,
     * formatted with seconds. forRange reads the shared hoursCache, otherwise todayHours; with an
     * empty todayHours it formats 0. hour must be at most 23 so that index hour + 1 exists in a
     * 25-entry list.
     */
    private fun hourStartText(hour: Int, forRange: Boolean): String {
        val start = when {
            forRange -> hoursCache[hour + 1].periodStartTimestamp.toLong()
            todayHours.isNotEmpty() -> todayHours[hour + 1].periodStartTimestamp.toLong()
            else -> 0L
        }
        return DateTimeUtils.formatDateTimeSeconds(start)
    }

    // 12 day hours start at sunrise, 12 night hours at sunset; entry 24 marks the next sunrise
    @Synchronized
    private fun buildHours(start: Long, dh: Long, nh: Long, nextSunrise: Long, eventKey: String?, callback: (() -> Unit)?) {
        DateTimeUtils.currentCalendar.time = Date(start)
        dayHours = ArrayList()
        dayHours.clear()
        nightHours = ArrayList()
        nightHours.clear()
        // Clearing in place also empties the list any caller got earlier from getAllHours or
        // sharedHours; replacing it leaves those callers holding the previous entries.
        if (alarmHours.isNotEmpty())
            hoursCache.clear()
        else
            hoursCache = ArrayList()
        // Day hour i starts at sunrise plus i day steps; with the 3,750,000 ms step, hour 1 starts
        // 62.5 minutes after sunrise. The start is stored as a string of epoch milliseconds, which
        // readers turn back into a number with toLong.
        for (i in 0..11) {
            // Needs rotateWeek to have run for this date; otherwise the name is empty, the keyword
            // is "" and both icons are 0.
            val planetName = getPlanetAt(i)
            dayHours.add(i, HourModel(
                    (i * dh + start).toString(),
                    HourLabels.dayHour, planetName,
                    formatDate(start),
                    planetKeyword(planetName),
                    i,
                    DateTimeUtils.formatTimeAlt(start + i * dh) + "-" + DateTimeUtils.formatTimeAlt((start + (i + 1) * dh)),
                    planetIconWhite(planetName),
                    planetIconBlack(planetName)
            ))
        }
        // Night hours start from sunrise plus twelve day steps rather than from sunSetMillis, so
        // they continue exactly where the last day hour ends. Night hour i gets index i + 12 and
        // planet position (i + 12) % 7; for the first night hour that is 12 % 7 = 5.
        for (i in 0..11) {
            val planetName = getPlanetAt(i + 12)
            nightHours.add(i, HourModel(
                (start + 12 * dh + i * nh).toString(),
                    HourLabels.nightHour,
                    getPlanetAt(i + 12),
                    formatDate(start),
                    planetKeyword(planetName), i + 12,
                    DateTimeUtils.formatTimeAlt((start + 12 * dh + i * nh)) + "-" + DateTimeUtils.formatTimeAlt(start + 12 * dh + (i + 1) * nh),
                    planetIconWhite(planetName),
                    planetIconBlack(planetName)
            ))
        }

        // add(24, ...) needs exactly 24 entries already present, which holds because the list was
        // emptied or replaced above. Planet position 24 % 7 = 3 is the ruler that continues the
        // seven-step cycle after hour 23.
        hoursCache.addAll(dayHours)
        hoursCache.addAll(nightHours)
        hoursCache.add(24, HourModel(nextSunrise.toString(), HourLabels.nightHour, getPlanetAt(24), formatDate(start), planetKeyword(getPlanetAt(24)), 24, "", planetIconWhite(getPlanetAt(24)), planetIconBlack(getPlanetAt(24))))
        if (eventKey == EventKeys.today) {
            if (todayHours.isNotEmpty()) todayHours.clear() else todayHours = ArrayList()
            todayHours.addAll(dayHours)
            todayHours.addAll(nightHours)
            todayHours.add(24, HourModel(nextSunrise.toString(), HourLabels.nightHour, getPlanetAt(24), formatDate(start), planetKeyword(getPlanetAt(24)), 24, "", planetIconWhite(getPlanetAt(24)), planetIconBlack(getPlanetAt(24))))
        }
        // Appends without clearing, so allHours grows by 24 entries on every alarm-key build until
        // a new instance replaces it.
        if (eventKey == EventKeys.alarm) {
            Companion.allHours.addAll(dayHours)
            Companion.allHours.addAll(nightHours)
        }
        // Both the today and widget keys land here, which loadHoursForDay relies on for all three
        // days of its window.
        if (eventKey == EventKeys.widget || eventKey == EventKeys.today) {
            if (combinationHours.isNotEmpty()) combinationHours.clear() else combinationHours = ArrayList()
            combinationHours.addAll(dayHours)
            combinationHours.addAll(nightHours)
        }
        if (eventKey == EventKeys.combination) {
            if (alarmHours.isNotEmpty()) alarmHours.clear() else alarmHours = ArrayList()
            alarmHours.addAll(dayHours)
            alarmHours.addAll(nightHours)
            alarmHours.add(24, HourModel(nextSunrise.toString(), HourLabels.nightHour, getPlanetAt(24), formatDate(start), planetKeyword(getPlanetAt(24)), 24, "", planetIconWhite(getPlanetAt(24)), planetIconBlack(getPlanetAt(24))))
        }
        // Cleared in place, so a reference held elsewhere sees the new day.
        if (eventKey == EventKeys.sideralDate) {
            widgetHours.clear()
            widgetHours.addAll(dayHours)
            widgetHours.addAll(nightHours)
            widgetHours.add(24, HourModel(nextSunrise.toString(), HourLabels.nightHour, getPlanetAt(24), formatDate(start), planetKeyword(getPlanetAt(24)), 24, "", planetIconWhite(getPlanetAt(24)), planetIconBlack(getPlanetAt(24))))
        }
        DateTimeUtils.currentCalendar.time = Date(start)
        // hoursCache holds 25 entries at this point, so the callback runs whenever buildHours
        // completes, synchronously on the calling thread.
        callback?.takeIf { hoursCache.isNotEmpty() && hoursCache.size > 0 }
                ?.run { invoke() }
    }

    /**
     * Returns 0 for any name that matches no planet resource, including the empty name.
     */
    private fun planetIconWhite(planet: String?): Int {
        return when (planet) {
            getString(R.string.moon) -> R.drawable.ic_moon_white
            getString(R.string.mars) -> R.drawable.ic_mars_white
            getString(R.string.jupiter) -> R.drawable.ic_jupiter_white
            getString(R.string.venus) -> R.drawable.ic_venus_white
            getString(R.string.saturn) -> R.drawable.ic_saturn_white
            getString(R.string.sun) -> R.drawable.ic_sun_white
            getString(R.string.mercury) -> R.drawable.ic_mercury_white
            else -> 0
        }
    }

    fun planetIconBlack(planet: String?): Int {
        return when (planet) {
            getString(R.string.moon) -> R.drawable.ic_moon_black
            getString(R.string.mars) -> R.drawable.ic_mars_black
            getString(R.string.jupiter) -> R.drawable.ic_jupiter_black
            getString(R.string.venus) -> R.drawable.ic_venus_black
            getString(R.string.saturn) -> R.drawable.ic_saturn_black
            getString(R.string.sun) -> R.drawable.ic_sun_black
            getString(R.string.mercury) -> R.drawable.ic_mercury_black
            else -> 0
        }
    }

    /**
     * Keys the record by the sunrise's day, month and two-digit year, in the device's default zone
     * and locale. Existing entries that have a date are copied unchanged and the new one is
     * appended, so the list grows by one per saved day and no older entry is removed. An empty
     * cache string parses to null in Gson, which starts a fresh list.
     */
    private fun saveRecords(sunrise: Long, tomorrow: Long, sunset: Long, cache: String) {

        val date = SimpleDateFormat("dd:MM:yy", Locale.getDefault()).format(Date(sunrise))
        val jsonArray = Gson().fromJson(cache, JsonArray::class.java)
        val arrayList = ArrayList<CachedSunrise>()

        if (jsonArray != null && jsonArray.size() > 0) {
            for (j in jsonArray) {
                val obj = Gson().fromJson(j, CachedSunrise::class.java)
                val v = obj.values
                val d = obj.date
                if (d != null) append(d, v.riseTime, v.tomorrowRiseTime, v.sunSetTime, arrayList)
            }
        }
        append(date, sunrise, tomorrow, sunset, arrayList)
        CachedSunRiseSetPref.Companion.cachedSunRiseSet = Gson().toJson(arrayList)

    }

    /**
     * Looks for the consecutive pair of cached starts that brackets the clock, using strict
     * comparisons. An empty list, no bracketing pair, or a bracketing hour whose sideralDate
     * differs from cachedDate all mean stale. cachedDate starts empty, so a match against a
     * non-empty sideralDate on the first check reports stale. Since each hour's sideralDate is its
     * day's sunrise date, moving into the next planetary day triggers a reload.
     */
    private fun isCacheStale(): Boolean {

        val now = DateTimeUtils.currentCalendar.timeInMillis
        var isValid = false
        logCrash("$TAG: cached date: $cachedDate")
        if (cachedHours.isEmpty()) return true
        for (i in 0 until cachedHours.size - 1) {
            val h = cachedHours[i]
            if (now > h.periodStartTimestamp.toLong() && now < cachedHours[i + 1].periodStartTimestamp.toLong()) {
                if (cachedDate != h.sideralDate) {
                    cachedDate = h.sideralDate
                    logCrash("$TAG: cached date changed: $cachedDate")
                    return true
                }
                isValid = true
            }
        }
        return !isValid
    }

    /**
     * todayIndex, 0 to 6, comes from DAY_OF_WEEK minus one; a negative value gets 7 added. With
     * todayIndex 2 the week becomes positions 2, 3, 4, 5, 6, 0, 1, and the hour rulers and
     * keywords are shifted to begin where that first planet sits in hourPlanetArray. If the planet
     * is not in that array, indexOf gives -1, the first read throws, the catch prints the trace
     * and rotatedHourPlanets stays empty.
     */
    private fun rotateWeek(todayIndex: Int) {
        try {
            val normalizedTodayIndex = if (todayIndex < 0) todayIndex + 7 else todayIndex
            // Copies are taken before the rotated lists are cleared, because those lists are
            // refilled from the copies below.
            rotatedHourPlanets = ArrayList(listOf(*hourPlanetArray))
            hourPlanets = ArrayList(rotatedHourPlanets)
            rotatedPlanets = ArrayList(listOf(*weekPlanetArray))
            rotatedKeywords = ArrayList(listOf(*planetKeywordArray))
            planetsOfWeek = ArrayList(rotatedPlanets)
            keywordsOfWeek = ArrayList(rotatedKeywords)
            rotatedHourPlanets.clear()
            rotatedPlanets.clear()
            rotatedKeywords.clear()
            // The two loops wrap the list around: from the selected index to the end, then from
            // the start up to that index.
            for (i in normalizedTodayIndex until planetsOfWeek.size) {
                rotatedPlanets.add(planetsOfWeek[i])
            }
            for (i in 0 until normalizedTodayIndex) {
                rotatedPlanets.add(planetsOfWeek[i])
            }
            val startIndexInOriginalArray = hourPlanets.indexOf(firstRotatedPlanet)
            for (i in startIndexInOriginalArray until hourPlanets.size) {
                rotatedHourPlanets.add(hourPlanets[i])
                rotatedKeywords.add(keywordsOfWeek[i])
            }
            for (i in 0 until startIndexInOriginalArray) {
                rotatedHourPlanets.add(hourPlanets[i])
                rotatedKeywords.add(keywordsOfWeek[i])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the values of the first entry whose date key matches the calendar's day, or null
     * when none matches or the cache is empty.
     */
    private fun findRecord(cal: Calendar, cache: String): CachedSunriseValues? {

        val date = SimpleDateFormat("dd:MM:yy", Locale.getDefault()).format(Date(cal.timeInMillis))
        val jsonArray = Gson().fromJson(cache, JsonArray::class.java)

        if (jsonArray != null && jsonArray.size() > 0)
            for (j in jsonArray) {
                val obj = Gson().fromJson(j, CachedSunrise::class.java)
                if (obj.date == date) return obj.values
            }

        return null
    }

    /**
     * Turns a 0-based index into 1-based text with the hour suffix resource, so 0 gives "1"
     * followed by that suffix.
     */
    fun formatHourIndex(index: Int): String {
        return (index + 1).toString() + context.resources.getString(R.string.h)
    }

    /**
     * For the today key, index is not used: the weekday comes from the date of todayHours[0], and
     * DAY_OF_WEEK minus one picks from the unrotated planetsOfWeek, so Sunday gives position 0.
     * For the combination key, the date of hoursCache[index] is used instead. Any other key gives
     * "".
     */
    fun getWeekdayName(index: Int, eventKey: String?): String {
        return when (eventKey) {
            EventKeys.today -> planetsOfWeek[DateTimeUtils.parseCalendarFromDate(todayHours[0].sideralDate).get(Calendar.DAY_OF_WEEK) - 1]
            EventKeys.combination -> planetsOfWeek[DateTimeUtils.parseCalendarFromDate(getAllHours()[index].sideralDate).get(Calendar.DAY_OF_WEEK) - 1]
            else -> ""
        }
    }

    /**
     * Stores the end of the given hour in today's list as the alarm time; the value passes through
     * formatted text and back, so it keeps whole seconds only.
     */
    fun setAlarmAt(hour: Int) {
        AlarmTimePref.instance.alarmTime = DateTimeUtils.parseCalendar(hourStartText(hour, false)).timeInMillis
    }

    /**
     * Wraps with day % 7, so day 9 reads position 2; a negative day gives a negative index.
     */
    fun getKeywordOfDay(day: Int): String {
        return rotatedKeywords[day % 7]
    }

    /**
     * Rewrites the whole record list, putting the new values into entries whose key matches the
     * calendar's day and keeping all others as they were. Each entry's key is read from the raw
     * object's sideralDate field. When the stored cache has no entries, nothing is written.
     */
    fun updateRecord(cal: Calendar, cache: String, data: CachedSunriseValues) {

        val date = SimpleDateFormat("dd:MM:yy", Locale.getDefault()).format(Date(cal.timeInMillis))
        val jsonArray = Gson().fromJson(cache, JsonArray::class.java)
        val arrayList = ArrayList<CachedSunrise>()

        if (jsonArray != null && jsonArray.size() > 0) {
            for (j in jsonArray) {
                val obj = Gson().fromJson(j, CachedSunrise::class.java)
                val v = obj.values
                val d = Gson().fromJson(j, JsonObject::class.java).get("sideralDate").asString

                var sr = v.riseTime
                var tr = v.tomorrowRiseTime
                var ss = v.sunSetTime

                if (obj.date == date) {
                    sr = data.riseTime
                    tr = data.tomorrowRiseTime
                    ss = data.sunSetTime
                }

                append(d, sr, tr, ss, arrayList)

            }
            CachedSunRiseSetPref.Companion.cachedSunRiseSet = Gson().toJson(arrayList)
        }
    }

    /**
     * Writes the currentHourInfo text to CurrentPeriodDataPref, where getCurrentPeriodData reads
     * it back.
     */
    fun notifyCurrentHour() {
        CurrentPeriodDataPref.Companion.instance.currentPeriodData = currentHourInfo()
    }

    /**
     * Searches hoursNow without the % 24 wrap, so the index points straight into whichever list
     * hoursNow picked; with no bracketing pair it falls back to index 0.
     */
    val currentHourName: String
        get() = if (todayHours.size > 0) hoursNow[findCurrentIndex(hoursNow, false)].hourPlanet else ""

    /**
     * Before today's sunrise the current hour is a night hour of the day before, found in the
     * three-day cachedHours window; otherwise todayHours.
     */
    val hoursNow: ArrayList<HourModel>
        get() = if (todayHours.isNotEmpty() && cachedHours.size > 24 &&
                cachedHours[24].periodStartTimestamp == todayHours[0].periodStartTimestamp &&
                DateTimeUtils.currentCalendar.timeInMillis < todayHours[0].periodStartTimestamp.toLong()) cachedHours else todayHours

    /**
     * Returns an empty string until rotateWeek has filled rotatedHourPlanets. The planet order
     * repeats every 7 hours, so index 24 maps to 24 % 7 = 3.
     */
    fun getPlanetAt(index: Int): String = if (rotatedHourPlanets.isEmpty()) "" else rotatedHourPlanets[index % 7]

    // Loads the day before, the given day and the day after into the cache
    fun loadHoursForDay(calendar: Calendar, callback: (() -> Unit)?) {
        // Works on clones, so the caller's calendar is left as it was.
        val start = (calendar.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        val end = (calendar.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        // When the cache is fresh, nothing is rebuilt and only the callback runs.
        if (isCacheStale()) {
            cachedHours.clear()
            var index = 0
            // start and end keep the same time of day, so the loop runs three times: for the day
            // before, the given day and the day after.
            while (start.timeInMillis <= end.timeInMillis) {
                val calendarDay = start.clone() as Calendar
                // Rotates the planets to each day's weekday before that day's hours are built.
                syncWeekDay(calendarDay)
                // Only the middle day uses the today key, so only it rebuilds todayHours; both
                // keys fill combinationHours. Because fetchHours calls back synchronously, the
                // list read in the callback is the one just built. A day whose sunrise is not
                // positive never calls back, so it is missing from cachedHours and the later days'
                // indices shift.
                fetchHours(calendarDay, if (index == 1) EventKeys.today else EventKeys.widget) {
                    try {
                        cachedHours.addAll(combinationHours)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                start.add(Calendar.DATE, 1)
                index++
            }
        }
        callback?.invoke()
    }

    /**
     * Reads rotatedPlanets[0], which throws on an empty list; rotateWeek reads it only after
     * filling that list.
     */
    val firstRotatedPlanet: String?
        get() = rotatedPlanets[0]

    fun loadRange(start: Calendar, end: Calendar, eventKey: String?, callback: (() -> Unit)?) {
        // Set to the start's instant with hour and minute zeroed; seconds and milliseconds keep
        // the start's values.
        val startDate00: Calendar = DateTimeUtils.currentCalendar
        startDate00.timeInMillis = start.timeInMillis
        startDate00.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }
        start.apply { add(Calendar.DAY_OF_MONTH, -1) }

        // A zero latitude or longitude is treated as an unset location: the callback runs without
        // new hours.
        if (isZero(AppPreferences.settings.lat) || isZero(AppPreferences.settings.lon)) { callback?.invoke(); return }

        // For the period and alarm keys, each day from the start's midnight through end is built
        // in turn, and its 25 hoursCache entries, marker included, are appended to periodHours.
        // The alarm key also makes buildHours add each day's 24 hours to allHours.
        if (eventKey == EventKeys.period || eventKey == EventKeys.alarm) {
            periodHours.clear()
            while (startDate00.timeInMillis <= end.timeInMillis) {
                syncWeekDay(startDate00)
                fetchHours(startDate00, eventKey) {
                    try {
                        periodHours.addAll(sharedHours)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Each step moves one day and one second, so after n days the loop instant sits n
                // seconds past midnight.
                startDate00.add(Calendar.DATE, 1)
                startDate00.add(Calendar.SECOND, 1)
            }
        }
        // The widget key only refreshes the three-day window around the clock; its own callback
        // does nothing, and the caller's callback runs below.
        if (eventKey == EventKeys.widget) {
            loadHoursForDay(DateTimeUtils.currentCalendar) { }
        }
        callback?.invoke()
    }

    /**
     * Formats "start - end" for the todayHours entry at index, ending at the next entry's start;
     * index 23 ends at the next-sunrise marker, so index must be at most 23.
     */
    fun formatDayRange(index: Int): String {
        return DateTimeUtils.formatTimeAlt(todayHours[index].periodStartTimestamp.toLong()) + " - " + DateTimeUtils.formatTimeAlt(todayHours[index + 1].periodStartTimestamp.toLong())
    }

    /**
     * Same format over periodHours, where each day contributes 25 entries.
     */
    fun formatPeriodRange(index: Int): String {
        return DateTimeUtils.formatTimeAlt(periodHours[index].periodStartTimestamp.toLong()) + " - " + DateTimeUtils.formatTimeAlt(periodHours[index + 1].periodStartTimestamp.toLong())
    }

    /**
     * Falls back to the widget background colour for any name that matches no planet.
     */
    fun getPlanetColor(context: Context, planetName: String): Int {
        return when (planetName) {
            context.getString(R.string.moon) -> R.color.moon_color
            context.getString(R.string.mars) -> R.color.mars_color
            context.getString(R.string.mercury) -> R.color.mercury_color
            context.getString(R.string.jupiter) -> R.color.jupiter_color
            context.getString(R.string.venus) -> R.color.venus_color
            context.getString(R.string.saturn) -> R.color.saturn_color
            context.getString(R.string.sun) -> R.color.sun_color
            else -> R.color.purple_widget_bg
        }
    }

    /**
     * Returns the first rotated keyword that contains the text, not one equal to it. With no match
     * it returns 0, the same as a match at position 0, and an empty text matches position 0.
     */
    fun indexOfKeyword(keyword: String): Int {
        for (i in rotatedKeywords.indices) if (rotatedKeywords[i].contains(keyword)) {
            return i
        }
        return 0
    }

    /**
     * Object.clone copies field references, so the lists are shared with the clone.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Initialised on first access from AstroApp.instance, which must be set by then or the !!
     * throws. These labels are stored in every HourModel, and the next-sunrise marker carries the
     * night label.
     */
    object HourLabels {
        val dayHour: String = AstroApp.instance!!.getString(R.string.day_hour)
        /**
         * Renamed so the getter does not clash with getNightHour on the JVM.
         */
        @get:JvmName("nightHourLabel")
        val nightHour: String = AstroApp.instance!!.getString(R.string.night_hour)

        fun getNightHour(): String = nightHour

    }

    /**
     * Plain strings compared with == in buildHours, fetchHours and loadRange; an unknown key still
     * rewrites hoursCache but fills none of the keyed lists.
     */
    object EventKeys {
        val alarm: String = "alarm"
        /**
         * Each renamed getter avoids a JVM clash with the matching get function below; alarm has
         * no such function and keeps its default getter.
         */
        @get:JvmName("periodKey")
        val period: String = "period"
        @get:JvmName("todayKey")
        val today: String = "today"
        @get:JvmName("widgetKey")
        val widget: String = "widget"
        @get:JvmName("combinationKey")
        val combination: String = "combination"
        @get:JvmName("sideralDateKey")
        val sideralDate: String = "sideralDate"

        fun getPeriod(): String = period
        fun getToday(): String = today
        fun getWidget(): String = widget
        fun getCombination(): String = combination
        fun getSideralDate(): String = sideralDate

        /**
         * Hours of one chosen day, read back by index through getCurrentHour.
         */
        fun getBirth(): String = combination
    }

    /**
     * Negative indices become 0, and index 23 ends at the next-sunrise marker; an empty todayHours
     * gives "".
     */
    fun formatHourRange(index: Int): String {
        var i = if (index >= 24) 24 else index
        if (i < 1) i = 0
        return if (todayHours.isNotEmpty()) {
            if (i == 23) {
                DateTimeUtils.formatTimeAlt(todayHours[index].periodStartTimestamp.toLong()) + " - " + DateTimeUtils.formatTimeAlt(todayHours[i + 1].periodStartTimestamp.toLong())
            } else {
                DateTimeUtils.formatTimeAlt(todayHours[i].periodStartTimestamp.toLong()) + " - " + DateTimeUtils.formatTimeAlt(todayHours[i + 1].periodStartTimestamp.toLong())
            }
        } else ""
    }

    /**
     * Dismissing also fires the dialog's onDismiss, which clears the field as well.
     */
    fun dismissDialog() {
        if (dialog?.isShowing == true) { dialog?.dismiss(); dialog = null }
    }

    /**
     * Uses the same day, month and two-digit year key as saveRecords, so two calendars on the same
     * local day match.
     */
    fun hasRecord(cal: Calendar, cache: String): Boolean {
        val date = SimpleDateFormat("dd:MM:yy", Locale.getDefault()).format(Date(cal.timeInMillis))
        val jsonArray = Gson().fromJson(cache, JsonArray::class.java)
        if (jsonArray != null && jsonArray.size() > 0)
            for (j in jsonArray) {
                if (Gson().fromJson(j, CachedSunrise::class.java).date == date) return true
            }
        return false
    }

    /**
     * Expects text like "07:02 - 08:05", as formatDayRange and formatHourRange produce. The part
     * before " - " is split on the colon, giving hour 7 and minute 2, which are set on the parsed
     * date with seconds zeroed before AstroApp.applyTimeZone runs.
     */
    fun parseStartTime(startDate: String, hourTime: String): Calendar {
        val startTimeString = hourTime.split(" - ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        val timeParts = startTimeString.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val calendar = DateTimeUtils.parseCalendar(startDate)
        calendar[Calendar.HOUR_OF_DAY] = timeParts[0].toInt()
        calendar[Calendar.MINUTE] = timeParts[1].toInt()
        calendar[Calendar.SECOND] = 0
        AstroApp.applyTimeZone(calendar)
        return calendar
    }

    /**
     * The screen that last asked for the hours of its place; the no-sunrise popup shows there.
     */
    private var screen: java.lang.ref.WeakReference<Activity>? = null

    /**
     * The chosen zone takes precedence over the device zone, and a zone is looked up only when
     * both are empty. lat and lng go only to that lookup; fetchHours reads the stored settings.
     */
    fun updateLocation(context: Context, lat: Double, lng: Double, date: Calendar, callback: (() -> Unit)?, retry: Callback?) {
        if (context is Activity) screen = java.lang.ref.WeakReference(context)
        val timeZone = if (TimeZonePref.Companion.timeZone == "") DeviceTimeZonePref.Companion.deviceTimeZone else TimeZonePref.Companion.timeZone
        if (timeZone == "") {

            // Offline, the picker is the only way to get a zone. The toast is posted to the main
            // looper so it can be raised from any thread, and it uses the instance's context
            // rather than the parameter.
            if (!AstroApp.isNetworkConnected(context)) {
                showTimezonePicker(context, retry)
                Handler(Looper.getMainLooper()).post { Toast.makeText(this.context, R.string.no_internet, Toast.LENGTH_SHORT).show() }
                if (callback == null) return
                callback.invoke()
                return
            }

            if (TimeZonePref.Companion.timeZone == "" || DeviceTimeZonePref.Companion.deviceTimeZone == "") {
                // The callback runs on every outcome: null data, a zone found and hours loaded,
                // ZERO_RESULTS, and onError.
                AstroDataFetcher().fetch(lat.toString(), lng.toString(), object : AstroDataCallback {
                    override fun onResult(data: AstroResponse?, fullVersion: Boolean) {
                        if (data == null) callback?.invoke() else
                            if (data.status != "ZERO_RESULTS") {
                                // The time-zone id is taken from the response's timeZone field and
                                // saved as both the device zone and the chosen zone.
                                val timeZoneId = data.timeZone!!
                                DeviceTimeZonePref.Companion.deviceTimeZone = timeZoneId
                                TimeZonePref.Companion.timeZone = timeZoneId

                                // Here the window is built around the requested date, whereas with
                                // a known zone it is built around the clock.
                                loadHoursForDay(date) {
                                    callback?.invoke()
                                }
                            } else {
                                // MapActivity is started only while the picker flag is set.
                                if (timezonePickerShown) {
                                    val application = AstroApp.instance!!
                                    application.startActivity(MapActivity.createIntent(AstroApp.instance!!))
                                }
                                callback?.invoke()
                            }
                    }

                    override fun onError() {
                        callback?.invoke()
                    }
                })
            } else {
                callback?.invoke()
            }

        } else {
            // The passed date is not used on this path; the window is centred on the current time.
            loadHoursForDay(DateTimeUtils.currentCalendar) {
                callback?.invoke()
            }
        }
    }

    /**
     * Live references, not copies, so later builds change what callers see.
     */
    val todayHoursList: ArrayList<HourModel>
        get() = todayHours

    val recordHours: ArrayList<HourModel>
        get() = cachedHours

    /**
     * Return the current group lists; loadKeywords replaces them with new lists, so references
     * taken before it keep the old rows.
     */
    fun primaryRows(): ArrayList<Array<String>> = groupOne
    fun secondaryRows(): ArrayList<Array<String>> = groupTwo
    fun tertiaryRows(): ArrayList<Array<String>> = groupThree
    fun quaternaryRows(): ArrayList<Array<String>> = groupFour

    /**
     * Both return the same periodHours list.
     */
    fun periodHours(): ArrayList<HourModel> = periodHours
    fun getPeriodHours(): ArrayList<HourModel> = periodHours
    fun getPlanetsOfWeek(): ArrayList<String> = planetsOfWeek

    fun formatDateOf(millis: Long): String = formatDate(millis)

    /**
     * searchHours and shiftWeekNotify both go straight to loadRange with the same arguments, so
     * each moves the caller's start calendar back one day.
     */
    fun searchHours(start: Calendar, end: Calendar, eventKey: String?, callback: (() -> Unit)?) =
            loadRange(start, end, eventKey, callback)

    fun shiftWeekNotify(start: Calendar, end: Calendar, eventKey: String?, callback: (() -> Unit)?) =
            loadRange(start, end, eventKey, callback)

    /**
     * Index of the current hour of its day (also stored in CurrentHourPref).
     */
    val currentHour: Int
        get() = if (todayHours.isEmpty()) 0 else findCurrentIndex(hoursNow, true)

    /**
     * Stores the given hour index as the current one and refreshes the current-period text.
     */
    fun showHour(index: Int, fullLength: Boolean) {
        // notifyCurrentHour goes through findCurrentIndex, which writes CurrentHourPref again with
        // the index found from the clock, so that index is what stays stored.
        CurrentHourPref.Companion.currentHour = index.toString()
        notifyCurrentHour()
    }

    /**
     * True only strictly inside the hour; a clock exactly on a start counts for neither side.
     * index must leave index + 1 inside the chosen list.
     */
    fun isCurrentHour(index: Int, fullLength: Boolean): Boolean {
        val now = DateTimeUtils.currentCalendar.timeInMillis
        return if (fullLength) now > periodHours[index].periodStartTimestamp.toLong() && now < periodHours[index + 1].periodStartTimestamp.toLong() else now > todayHours[index].periodStartTimestamp.toLong() && now < todayHours[index + 1].periodStartTimestamp.toLong()
    }

    /**
     * Does nothing for a non-Activity context, since the dialog needs an Activity.
     */
    fun showTimezonePicker(context: Context, retry: Callback?) {

        // The picker needs an Activity; the choice is passed on through StartActivity's
        // onTimeZonePicked.
        if (context is Activity) {

            val dialog = MaterialDialog(context)
            this.dialog = dialog
            dialog.onDismiss { this.dialog = null }
            dialog.title(R.string.choose_time_zone)
            // Neither the back key nor an outside tap closes it, so the user has to pick a zone or
            // press a button.
            dialog.cancelable(false)
            dialog.cancelOnTouchOutside(false)
            // Every zone id the JVM knows, in the order TimeZone returns them.
            val list: List<String> = listOf(*TimeZone.getAvailableIDs())
            // A tap picks at once, without the positive button: the zone goes into both
            // preferences, the flag is reset, and StartActivity continues with retry.
            dialog.listItems(items = list, waitForPositiveButton = false) { _, _, text ->
                val timezone = text as String
                DeviceTimeZonePref.Companion.deviceTimeZone = timezone
                TimeZonePref.Companion.timeZone = timezone
                timezonePickerShown = false
                StartActivity.onTimeZonePicked(context, retry)
            }
            // The positive button reports cancellation through retry.onCancel.
            dialog.positiveButton {
                timezonePickerShown = false
                retry?.run { onCancel() }
            }
            dialog.negativeButton { }
            dialog.show()
            // The flag is set after show and read by updateLocation.
            timezonePickerShown = true
        }
    }

    fun ensureData(ensured: () -> Unit) {
        // With a location and a zone set the callback runs once the hours are loaded, otherwise
        // at once.
        if (!isZero(AppPreferences.settings.lat) && !isZero(AppPreferences.settings.lon) && TimeZonePref.Companion.timeZone != "") {
            return loadHoursForDay(DateTimeUtils.currentCalendar) { ensured() }
        }
        ensured()
    }

    /**
     * DAY_OF_WEEK is read in the selected date's zone, and minus one gives 0 for Sunday, as
     * rotateWeek expects.
     */
    fun syncWeekDay(selectedDate: Calendar) {
        val today = DateTimeUtils.currentCalendar
        today.timeInMillis = selectedDate.timeInMillis
        today.timeZone = selectedDate.timeZone
        rotateWeek(today.get(Calendar.DAY_OF_WEEK) - 1)
    }

    fun isTodayEmpty(): Boolean {
        return todayHours.isEmpty()
    }

    /**
     * Splits each planet's keyword array into consecutive slices across five groups, using every
     * position once; for moon these are 0-1, 2-6, 7-8, 9 and 10, and for mars 0-1, 2-3, 4-8, 9-10
     * and 11. The arrays must hold at least 11 moon, 12 mars, 11 mercury, 9 jupiter, 10 venus, 12
     * saturn and 10 sun entries, or an index throws. The groups end with 14, 16, 24, 12 and 9
     * rows, and mercury has none in groupTwo.
     */
    fun loadKeywords() {
        moonKeywords = ArrayList(listOf(*moonKeywordArray))
        marsKeywords = ArrayList(listOf(*marsKeywordArray))
        mercuryKeywords = ArrayList(listOf(*mercuryKeywordArray))
        jupiterKeywords = ArrayList(listOf(*jupiterKeywordArray))
        venusKeywords = ArrayList(listOf(*venusKeywordArray))
        saturnKeywords = ArrayList(listOf(*saturnKeywordArray))
        sunKeywords = ArrayList(listOf(*sunKeywordArray))

        // The 2 is only an initial capacity; the list grows to 14 rows.
        groupOne = ArrayList(2)
        groupTwo = ArrayList()
        groupThree = ArrayList()
        groupFour = ArrayList()
        groupFive = ArrayList()

        context.resources.apply {
            groupOne.add(arrayOf(moonKeywords[0], getString(R.string.moon)))
            groupOne.add(arrayOf(moonKeywords[1], getString(R.string.moon)))
            groupOne.add(arrayOf(marsKeywords[0], getString(R.string.mars)))
            groupOne.add(arrayOf(marsKeywords[1], getString(R.string.mars)))
            groupOne.add(arrayOf(mercuryKeywords[0], getString(R.string.mercury)))
            groupOne.add(arrayOf(mercuryKeywords[1], getString(R.string.mercury)))
            groupOne.add(arrayOf(jupiterKeywords[0], getString(R.string.jupiter)))
            groupOne.add(arrayOf(jupiterKeywords[1], getString(R.string.jupiter)))
            groupOne.add(arrayOf(venusKeywords[0], getString(R.string.venus)))
            groupOne.add(arrayOf(venusKeywords[1], getString(R.string.venus)))
            groupOne.add(arrayOf(saturnKeywords[0], getString(R.string.saturn)))
            groupOne.add(arrayOf(saturnKeywords[1], getString(R.string.saturn)))
            groupOne.add(arrayOf(sunKeywords[0], getString(R.string.sun)))
            groupOne.add(arrayOf(sunKeywords[1], getString(R.string.sun)))

            groupTwo.add(arrayOf(moonKeywords[2], getString(R.string.moon)))
            groupTwo.add(arrayOf(moonKeywords[3], getString(R.string.moon)))
            groupTwo.add(arrayOf(moonKeywords[4], getString(R.string.moon)))
            groupTwo.add(arrayOf(moonKeywords[5], getString(R.string.moon)))
            groupTwo.add(arrayOf(moonKeywords[6], getString(R.string.moon)))

            groupTwo.add(arrayOf(marsKeywords[2], getString(R.string.mars)))
            groupTwo.add(arrayOf(marsKeywords[3], getString(R.string.mars)))

            groupTwo.add(arrayOf(jupiterKeywords[2], getString(R.string.jupiter)))
            groupTwo.add(arrayOf(jupiterKeywords[3], getString(R.string.jupiter)))

            groupTwo.add(arrayOf(venusKeywords[2], getString(R.string.venus)))
            groupTwo.add(arrayOf(venusKeywords[3], getString(R.string.venus)))

            groupTwo.add(arrayOf(saturnKeywords[2], getString(R.string.saturn)))
            groupTwo.add(arrayOf(saturnKeywords[3], getString(R.string.saturn)))
            groupTwo.add(arrayOf(saturnKeywords[4], getString(R.string.saturn)))
            groupTwo.add(arrayOf(saturnKeywords[5], getString(R.string.saturn)))

            groupTwo.add(arrayOf(sunKeywords[2], getString(R.string.sun)))


            groupThree.add(arrayOf(moonKeywords[7], getString(R.string.moon)))
            groupThree.add(arrayOf(moonKeywords[8], getString(R.string.moon)))

            groupThree.add(arrayOf(marsKeywords[4], getString(R.string.mars)))
            groupThree.add(arrayOf(marsKeywords[5], getString(R.string.mars)))
            groupThree.add(arrayOf(marsKeywords[6], getString(R.string.mars)))
            groupThree.add(arrayOf(marsKeywords[7], getString(R.string.mars)))
            groupThree.add(arrayOf(marsKeywords[8], getString(R.string.mars)))

            groupThree.add(arrayOf(mercuryKeywords[2], getString(R.string.mercury)))
            groupThree.add(arrayOf(mercuryKeywords[3], getString(R.string.mercury)))
            groupThree.add(arrayOf(mercuryKeywords[4], getString(R.string.mercury)))
            groupThree.add(arrayOf(mercuryKeywords[5], getString(R.string.mercury)))
            groupThree.add(arrayOf(mercuryKeywords[6], getString(R.string.mercury)))
            groupThree.add(arrayOf(mercuryKeywords[7], getString(R.string.mercury)))

            groupThree.add(arrayOf(jupiterKeywords[4], getString(R.string.jupiter)))
            groupThree.add(arrayOf(jupiterKeywords[5], getString(R.string.jupiter)))
            groupThree.add(arrayOf(jupiterKeywords[6], getString(R.string.jupiter)))


            groupThree.add(arrayOf(venusKeywords[4], getString(R.string.venus)))
            groupThree.add(arrayOf(venusKeywords[5], getString(R.string.venus)))
            groupThree.add(arrayOf(venusKeywords[6], getString(R.string.venus)))

            groupThree.add(arrayOf(saturnKeywords[6], getString(R.string.saturn)))
            groupThree.add(arrayOf(saturnKeywords[7], getString(R.string.saturn)))

            groupThree.add(arrayOf(sunKeywords[3], getString(R.string.sun)))
            groupThree.add(arrayOf(sunKeywords[4], getString(R.string.sun)))
            groupThree.add(arrayOf(sunKeywords[5], getString(R.string.sun)))

            groupFour.add(arrayOf(moonKeywords[9], getString(R.string.moon)))
            groupFour.add(arrayOf(marsKeywords[9], getString(R.string.mars)))
            groupFour.add(arrayOf(marsKeywords[10], getString(R.string.mars)))
            groupFour.add(arrayOf(mercuryKeywords[8], getString(R.string.mercury)))
            groupFour.add(arrayOf(mercuryKeywords[9], getString(R.string.mercury)))
            groupFour.add(arrayOf(jupiterKeywords[7], getString(R.string.jupiter)))
            groupFour.add(arrayOf(venusKeywords[7], getString(R.string.venus)))
            groupFour.add(arrayOf(venusKeywords[8], getString(R.string.venus)))
            groupFour.add(arrayOf(saturnKeywords[8], getString(R.string.saturn)))
            groupFour.add(arrayOf(saturnKeywords[9], getString(R.string.saturn)))
            groupFour.add(arrayOf(sunKeywords[6], getString(R.string.sun)))
            groupFour.add(arrayOf(sunKeywords[7], getString(R.string.sun)))

            groupFive.add(arrayOf(moonKeywords[10], getString(R.string.moon)))
            groupFive.add(arrayOf(marsKeywords[11], getString(R.string.mars)))
            groupFive.add(arrayOf(mercuryKeywords[10], getString(R.string.mercury)))
            groupFive.add(arrayOf(jupiterKeywords[8], getString(R.string.jupiter)))
            groupFive.add(arrayOf(venusKeywords[9], getString(R.string.venus)))
            groupFive.add(arrayOf(saturnKeywords[10], getString(R.string.saturn)))
            groupFive.add(arrayOf(saturnKeywords[11], getString(R.string.saturn)))
            groupFive.add(arrayOf(sunKeywords[8], getString(R.string.sun)))
            groupFive.add(arrayOf(sunKeywords[9], getString(R.string.sun)))

        }
    }

    @Synchronized
    fun fetchHours(startCalendar: Calendar, eventKey: String?, callback: (() -> Unit)?) {

        // Without a latitude or a chosen time zone no hours are built, and the callback runs at
        // once so callers waiting on it still proceed.
        if (isZero(AppPreferences.settings.lat)) { callback?.invoke(); return }
        if (TimeZonePref.Companion.timeZone.isEmpty()) { callback?.invoke(); return }

        (startCalendar.clone() as Calendar).let { cal ->

            val jsonString = CachedSunRiseSetPref.Companion.cachedSunRiseSet
            // dayRange.first gives this day's rise and set, and dayRange.second's rise is taken as
            // the next sunrise; the range is computed even when a cached record is used.
            val dayRange = DayBoundsCalculator.instance.getDayRange(cal)
            val startMillis: Long
            val nextSunrise: Long
            val sunsetMillis: Long
            // A stored record for this day is used in place of a fresh calculation.
            if (hasRecord(cal, jsonString) && jsonString.isNotEmpty()) {
                // findRecord uses the same key as hasRecord, so it finds the entry that hasRecord
                // just matched.
                val d = findRecord(cal, jsonString)!!
                startMillis = d.riseTime
                nextSunrise = d.tomorrowRiseTime
                sunsetMillis = d.sunSetTime
            } else {
                // A missing rise or set becomes 0 before conversion, and those values are saved
                // too, so later calls for the day read them back from the cache.
                startMillis = DateTimeUtils.convertToCurrentZone(dayRange.first.rise?.time ?: 0L)
                nextSunrise = DateTimeUtils.convertToCurrentZone(dayRange.second.rise?.time ?: 0L)
                sunsetMillis = DateTimeUtils.convertToCurrentZone(dayRange.first.set?.time ?: 0L)
                saveRecords(startMillis, nextSunrise, sunsetMillis, jsonString)
            }
            var inPeriod = false

            // inPeriod requires 0 <= sunrise < sunset. A zero sunrise counts as in period here,
            // but the build step below still skips it; with neither a sunrise nor a sunset both
            // are the same placeholder, so the day is not regular.
            startMillis.let { if (it in 0 until sunsetMillis) inPeriod = true }

            // Without a sunrise before sunset there is no regular day, so the all-day popup is shown
            if (!inPeriod) {
                // Prefers the Activity remembered by updateLocation, then this instance's context;
                // the popup is shown only for an Activity that is not finishing, on its UI thread.
                val context = screen?.get() ?: context
                if (context is Activity && !context.isFinishing) {
                    context.runOnUiThread {
                        AllDayPopup.show(context)
                    }
                }
            } else AllDayPopup.dialog?.let {
                if (it.isShowing) it.dismiss()
            }

            // With a sunrise that is not positive, no hours are built and, unlike the early
            // returns above, the callback does not run.
            if (startMillis > 0) updateDayNight(startMillis, nextSunrise, sunsetMillis, eventKey, callback)

        }
    }

    /**
     * Used as each HourModel's sideralDate, so all hours of one planetary day carry their
     * sunrise's date.
     */
    fun formatDate(millis: Long): String {
        return DateTimeUtils.formatDate(Date(millis))
    }

    fun getCurrentPeriodData(): String {
        return CurrentPeriodDataPref.Companion.instance.currentPeriodData
    }

    /**
     * Same format over alarmHours, which holds 25 entries, so index goes up to 23.
     */
    fun formatAlarmRange(index: Int): String {
        return DateTimeUtils.formatTimeAlt(alarmHours[index].periodStartTimestamp.toLong()) + " - " + DateTimeUtils.formatTimeAlt(alarmHours[index + 1].periodStartTimestamp.toLong())
    }

    /**
     * If the stored sunrise for the calendar's day is later than the calendar's time, the calendar
     * moves back a day, because a moment before sunrise belongs to the previous planetary day. For
     * example, 04:30 with sunrise at 06:10 moves to the day before. The argument is changed in
     * place.
     */
    fun stepBackDay(jsonString: String, cal: Calendar) {
        val jsonArray = Gson().fromJson(jsonString, JsonArray::class.java)
        if (jsonArray != null) {
            for (j in jsonArray) {
                val obj = Gson().fromJson(j, CachedSunrise::class.java)
                if (obj.date == SimpleDateFormat("dd:MM:yy", Locale.getDefault()).format(Date(cal.timeInMillis))) {
                    if (obj.values.riseTime > cal.timeInMillis) {
                        cal.add(Calendar.DATE, -1)
                        return
                    }
                }
            }
        }
    }

    /**
     * True when a record exists for the clock's day and the clock is past that day's sunrise.
     */
    fun isAfterRecordEnd(): Boolean {
        val cal = DateTimeUtils.currentCalendar
        val record = findRecord(cal, CachedSunRiseSetPref.Companion.cachedSunRiseSet)
        return record != null && cal.timeInMillis > record.riseTime
    }

    /**
     * Besides returning the index, it stores the list in currentHours and writes the index to
     * CurrentHourPref. With fullLength the index wraps by 24, so position 30 in the three-day
     * cachedHours gives 6. No bracketing pair, or a list of fewer than two entries, gives 0.
     */
    fun findCurrentIndex(cachedList: ArrayList<HourModel>, fullLength: Boolean): Int {
        var index = 0
        currentHours = cachedList
        val now = DateTimeUtils.currentCalendar.timeInMillis
        for (i in 0 until currentHours.size - 1) {
            if (now > currentHours[i].periodStartTimestamp.toLong() && now < currentHours[i + 1].periodStartTimestamp.toLong()) {
                index = if (fullLength) i % 24 else i
                break
            }
        }
        CurrentHourPref.Companion.currentHour = index.toString()
        return index
    }

    /**
     * For the today key, index is not used; for the combination key it indexes hoursCache; any
     * other key gives null.
     */
    fun getCurrentHour(index: Int, eventKey: String?): HourModel? = when (eventKey) {
        EventKeys.today -> todayHours[findCurrentIndex(todayHours, true)]
        EventKeys.combination -> getAllHours()[index]
        else -> null
    }

    /**
     * Returns the live shared list, which the next buildHours clears in place or replaces.
     */
    fun getAllHours(): ArrayList<HourModel> {
        return hoursCache
    }

    /**
     * Moves the caller's calendar by seven days, forward for direction 1 and back for any other
     * value, then builds that day with the combination key. The weekday is unchanged, so no
     * syncWeekDay runs; the rotation from the last sync fits only if that sync was for this
     * weekday.
     */
    fun shiftWeek(selectedDate: Calendar, index: Int, direction: Int, callback: (Int, Calendar) -> Unit) {
        selectedDate.apply {
            add(Calendar.DATE, if (direction == 1) 7 else -7)
        }
        fetchHours(selectedDate, EventKeys.combination) {
            callback(index, selectedDate)
        }
    }

    /**
     * In this class only onCancel is called, from the picker's positive button; otherwise the
     * object is passed on to StartActivity.onTimeZonePicked.
     */
    interface Callback {
        fun onReady()
        fun onRetry()
        fun onCancel()
    }

    companion object {

        private val TAG = PlanetaryHours::class.java.simpleName

        /**
         * Builds the store's web page address from this app's package name.
         */
        fun getPlayStoreUrl(context: Context): String {
            return "https://play.google.com/store/apps/details?id=" + context.packageName
        }

        /**
         * Shared by every instance and rewritten by every buildHours call, whatever the key.
         */
        private var hoursCache = arrayListOf<HourModel>()

        /**
         * Returns the live list, not a copy.
         */
        val sharedHours: ArrayList<HourModel>
            get() = hoursCache

        /**
         * Separate from the top-level PlanetaryHours.allHours extension, which returns hoursCache;
         * this list is filled only by alarm-key builds.
         */
        private var allHours = arrayListOf<HourModel>()

        /**
         * Falls back to the sun icon for an unknown name.
         */
        fun getNotificationIcon(planet: String?): Int {
            return if (planet == getString(R.string.moon)) R.drawable.ic_notification_moon else
                if (planet == getString(R.string.mars)) R.drawable.ic_notification_mars else
                    if (planet == getString(R.string.jupiter)) R.drawable.ic_notification_jupiter else
                        if (planet == getString(R.string.venus)) R.drawable.ic_notification_venus else
                            if (planet == getString(R.string.saturn)) R.drawable.ic_notification_saturn else
                                if (planet == getString(R.string.sun)) R.drawable.ic_notification_sun else
                                    if (planet == getString(R.string.mercury)) R.drawable.ic_notification_mercury else R.drawable.ic_notification_sun
        }

        /**
         * Looks among the activities that handle the market: link for one from the store app's
         * package, and starts it explicitly in a new task. If none is found, the web page opens
         * through a plain VIEW intent.
         */
        fun openPlayStore(context: Context) {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.packageName))
            var found = false
            val otherApps = context.packageManager
                    .queryIntentActivities(intent, 0)
            for (app in otherApps) {
                if (app.activityInfo.applicationInfo.packageName
                        == "com.android.vending") {

                    val otherAppActivity = app.activityInfo
                    val componentName = ComponentName(
                            otherAppActivity.applicationInfo.packageName,
                            otherAppActivity.name
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    intent.component = componentName
                    context.startActivity(intent)
                    found = true
                    break
                }
            }
            if (!found) context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
        }

        /**
         * Same flow as openPlayStore, but the page id comes from the proVersionUrl setting.
         */
        fun openOwnPlayStore(context: Context) {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + AppPreferences.settings.proVersionUrl))

            var found = false
            val otherApps = context.packageManager
                .queryIntentActivities(intent, 0)
            for (app in otherApps) {
                if (app.activityInfo.applicationInfo.packageName
                        == "com.android.vending") {

                    val otherAppActivity = app.activityInfo
                    val componentName = ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                            otherAppActivity.name
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    intent.component = componentName
                    context.startActivity(intent)
                    found = true
                    break
                }
            }
            if (!found) context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + AppPreferences.settings.proVersionUrl)))
        }

        /**
         * Uses the system density and truncates the result: 10 dp at density 2.75 gives 27.5 and
         * returns 27.
         */
        fun dpToPx(dps: Int): Int {
            return ((dps.toFloat()) * Resources.getSystem().displayMetrics.density).toInt()
        }

        /**
         * Uses the system display metrics, so the result follows the device's font scale; 14 sp at
         * a scaled density of 3.0 gives 42.
         */
        fun spToPx(sp: Float): Float {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                    sp,
                Resources.getSystem().displayMetrics
            )
        }
    }
}

/**
 * The hours last built into the shared cache (getAllHours).
 */
val PlanetaryHours.allHours: ArrayList<HourModel>
    get() = getAllHours()
