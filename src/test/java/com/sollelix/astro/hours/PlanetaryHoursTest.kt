/*
 * Checks the planetary hours the app computes against an independent sunrise and sunset
 * calculation. hoursOf sets the device zone, the place, the place's zone and an empty sunrise
 * cache, then builds a noon Calendar for the date and runs syncWeekDay before fetchHours. wall
 * converts a true instant into the place's wall time, read as if it were in the device zone, so it
 * can be compared with the app's stored starts. One test covers a Tokyo day on a UTC device: hour
 * bounds, steps, planet order, formats and cache reuse. The other covers New York on summer time
 * while the device, in Berlin, is not.
 */
package com.sollelix.astro.hours

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import com.sollelix.astro.R
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.ClockHandsDrawer
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.TimeZonePref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

@RunWith(RobolectricTestRunner::class)
class PlanetaryHoursTest {

    private val app = RuntimeEnvironment.getApplication()
    private val deviceZone = TimeZone.getDefault()

    /**
     * The first test changes the date and hour formats, so both are reset here along with the
     * default zone.
     */
    @After
    fun restore() {
        TimeZone.setDefault(deviceZone)
        AppPreferences.settings.daysFormat = 0
        AppPreferences.settings.hoursFormat = 0
    }

    /** Sunrise or sunset (UTC millis) of the civil [date], by NOAA's general solar position equations. */
    private fun noaa(date: LocalDate, lat: Double, lon: Double, rise: Boolean): Long {
        // Fractional year in radians, taken at the place's local noon, which falls lon/360 of a
        // day away from UTC midnight.
        val g = 2 * PI / 365 * (date.dayOfYear - 1 - lon / 360)
        val eqTime = 229.18 * (0.000075 + 0.001868 * cos(g) - 0.032077 * sin(g) - 0.014615 * cos(2 * g) - 0.040849 * sin(2 * g))
        val decl = 0.006918 - 0.399912 * cos(g) + 0.070257 * sin(g) - 0.006758 * cos(2 * g) +
                0.000907 * sin(2 * g) - 0.002697 * cos(3 * g) + 0.00148 * sin(3 * g)
        val phi = Math.toRadians(lat)
        // Hour angle of sunrise in degrees, using a zenith of 90.833° rather than 90°.
        val ha = Math.toDegrees(acos(cos(Math.toRadians(90.833)) / (cos(phi) * cos(decl)) - tan(phi) * tan(decl)))
        // Minutes after UTC midnight, at 4 minutes per degree; sunrise subtracts the hour angle
        // and sunset adds it. With lon 0, ha 90 and eqTime 0, that gives 720 - 360 = 360, which is
        // 06:00 UTC.
        val minutes = 720 - 4 * (lon + if (rise) ha else -ha) - eqTime
        // The minutes can be negative. For Tokyo, lon 139.69 with ha near 108 gives about -271, so
        // sunrise lands on the previous UTC day.
        return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + (minutes * 60_000).toLong()
    }

    /** The instant's wall time in [zone] as a device-zone time, the way the app keeps its hours. */
    private fun wall(utc: Long, zone: String) = Instant.ofEpochMilli(utc).atZone(ZoneId.of(zone))
            .toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun planet(id: Int) = app.getString(id)

    /** Today's hours of [date] as the hours tab makes them, for a place, its zone and the device's zone. */
    private fun hoursOf(date: LocalDate, lat: Double, lon: Double, zone: String, device: String): Pair<PlanetaryHours, Calendar> {
        TimeZone.setDefault(TimeZone.getTimeZone(device))
        AppPreferences.settings.lat = lat
        AppPreferences.settings.lon = lon
        TimeZonePref.Companion.timeZone = zone
        CachedSunRiseSetPref.Companion.cachedSunRiseSet = ""
        // clear() drops leftover fields. Months are zero-based, and noon keeps the date safe from
        // zone shifts.
        val day = Calendar.getInstance().apply { clear(); set(date.year, date.monthValue - 1, date.dayOfMonth, 12, 0) }
        val clock = PlanetaryHours(app)
        clock.syncWeekDay(day)
        // The callback is empty; todayHours is read right after this call returns.
        clock.fetchHours(day, PlanetaryHours.EventKeys.today) {}
        return clock to day
    }

    @Test
    fun aDayRunsSunriseToSunsetToNextSunriseInTwelvesRuledInChaldeanOrder() {
        val date = LocalDate.of(2024, 6, 21) // a Friday; Tokyo is 9 h ahead of the device
        AppPreferences.settings.daysFormat = 2 // yyyy/MM/dd
        AppPreferences.settings.hoursFormat = 1 // 12-hour
        val (clock, day) = hoursOf(date, 35.68, 139.69, "Asia/Tokyo", "UTC")
        val hours = clock.todayHours
        val starts = hours.map { it.periodStartTimestamp.toLong() }
        val rise = noaa(date, 35.68, 139.69, true)
        val set = noaa(date, 35.68, 139.69, false)
        val nextRise = noaa(date.plusDays(1), 35.68, 139.69, true)

        // 24 hours plus the next sunrise, which closes the last night hour.
        assertEquals(25, hours.size)
        // Two minutes of tolerance between this approximation and the app's own sunrise.
        assertEquals(wall(rise, "Asia/Tokyo").toDouble(), starts[0].toDouble(), 120_000.0)
        assertEquals(wall(set, "Asia/Tokyo").toDouble(), starts[12].toDouble(), 120_000.0)
        assertEquals(wall(nextRise, "Asia/Tokyo").toDouble(), starts[24].toDouble(), 120_000.0)
        assertEquals((set - rise) / 12.0, clock.dayHourStep.toDouble(), 10_000.0)
        assertEquals((nextRise - set) / 12.0, clock.nightHourStep.toDouble(), 10_000.0)
        for (i in 0 until 24) {
            val step = if (i < 12) clock.dayHourStep else clock.nightHourStep
            // Consecutive starts may differ from the step only by rounding, within 24 ms.
            assertEquals(step.toDouble(), (starts[i + 1] - starts[i]).toDouble(), 24.0)
        }

        // Friday's day opens with Venus, its night with Mars, and Saturday's day with Saturn
        val chaldean = listOf(R.string.saturn, R.string.jupiter, R.string.mars, R.string.sun,
                R.string.venus, R.string.mercury, R.string.moon).map(::planet)
        assertEquals(planet(R.string.venus), hours[0].hourPlanet)
        assertEquals(planet(R.string.mars), hours[12].hourPlanet)
        assertEquals(planet(R.string.saturn), hours[24].hourPlanet)
        // Each hour's planet must follow the previous one in the cycle. For example, Venus at
        // index 4 is followed by Mercury; this covers all 24 transitions.
        hours.zipWithNext().forEach { (a, b) -> assertEquals(chaldean[(chaldean.indexOf(a.hourPlanet) + 1) % 7], b.hourPlanet) }

        // the chosen formats, and what reads them back
        assertEquals("2024/06/21", hours[0].sideralDate)
        // Two times of the form hh:mm:ss with AM or PM, joined by "-".
        assertTrue(hours[0].timePeriod, hours[0].timePeriod.matches(Regex("(\\d\\d:\\d\\d:\\d\\d [AP]M-?){2}")))
        assertEquals(planet(R.string.venus), clock.getWeekdayName(0, PlanetaryHours.EventKeys.today))
        // Only checks that drawing the clock for this day runs without throwing; nothing is
        // asserted.
        ClockHandsDrawer(ColorDrawable(), ColorDrawable()).drawClock(Canvas(), 0, 0, 10, 10, day, true)

        // the day's bounds are cached and a second load reads them from there
        val cached = CachedSunRiseSetPref.Companion.cachedSunRiseSet
        // The cached sunrise text is moved one minute later. If the second load recomputed the
        // bounds, the first start would return to its old value.
        CachedSunRiseSetPref.Companion.cachedSunRiseSet = cached.replace("${starts[0]}", "${starts[0] + 60_000}")
        clock.fetchHours(day, PlanetaryHours.EventKeys.today) {}
        assertEquals(starts[0] + 60_000, clock.todayHours[0].periodStartTimestamp.toLong())
        // The next sunrise is left untouched, so it must still match the first load.
        assertEquals(starts[24], clock.todayHours[24].periodStartTimestamp.toLong())
    }

    @Test
    fun aZoneOnSummerTimeIsReadWithTheOffsetInEffectThatDay() {
        // New York is on summer time from 10 March 2024, Berlin (the device) only from 31 March
        val date = LocalDate.of(2024, 3, 20) // a Wednesday
        // The device runs in Berlin while the place keeps New York time.
        val (clock, _) = hoursOf(date, 40.71, -74.01, "America/New_York", "Europe/Berlin")
        val hours = clock.todayHours

        assertEquals(wall(noaa(date, 40.71, -74.01, true), "America/New_York").toDouble(),
                hours[0].periodStartTimestamp.toDouble(), 120_000.0)
        assertEquals(wall(noaa(date, 40.71, -74.01, false), "America/New_York").toDouble(),
                hours[12].periodStartTimestamp.toDouble(), 120_000.0)
        // Wednesday's day opens with Mercury and its night with the Sun.
        assertEquals(planet(R.string.mercury), hours[0].hourPlanet)
        assertEquals(planet(R.string.sun), hours[12].hourPlanet)
    }
}
