/*
 * Robolectric tests of the info tab of the main screen. Each test stores a place where local time
 * is near noon, builds StartActivity and switches tabs through the bottom navigation. Ratings go
 * straight into the fit-hours store before the info tab opens, and the two pie charts are then
 * read back as label-to-count maps once their data arrives. Choosing a slice, or the hour found on
 * the search tab, decides which chapter the spinner and description show.
 */
package com.sollelix.astro.info

import android.os.Looper
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollelix.astro.R
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.data.persistence.hours.FitHours
import com.sollelix.astro.fragments.CalendarHolder
import com.sollelix.astro.fragments.info.FitHoursViewModel
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.TimeZonePref
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class InfoScreenTest {

    /**
     * start() sets the JVM default zone to UTC, so the zone held here is put back after every
     * test.
     */
    private val deviceZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(what: String, done: () -> Boolean) {
        // Each round runs pending main-looper work and then checks the condition, so it waits
        // about four seconds (200 rounds of 20 ms) before failing with the given message.
        repeat(200) { idle(); if (done()) return; Thread.sleep(20) }
        fail(what)
    }

    /** The main screen at a place near the equator where it is now about 12:00, so the current hour is a day hour. */
    private fun start(): StartActivity {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // This picks the whole-hour offset, in the range -12..11, that makes local time 12:00. For
        // example, at 15:00 UTC it gives floorMod(9, 24) - 12 = -3, so the longitude is -45 and
        // the zone is Etc/GMT+3. At 02:00 UTC it gives 22 - 12 = 10, so the longitude is 150 and
        // the zone is Etc/GMT-10.
        val offset = Math.floorMod(12 - ZonedDateTime.now(ZoneOffset.UTC).hour + 12, 24) - 12
        AppPreferences.settings.lat = 10.0
        AppPreferences.settings.lon = offset * 15.0
        // IANA Etc/GMT names carry the inverted sign, so a positive offset needs "-".
        TimeZonePref.Companion.timeZone = "Etc/GMT" + (if (offset > 0) "-" else "+") + abs(offset)
        CachedSunRiseSetPref.Companion.cachedSunRiseSet = "" // the place is set here, not through the map
        CalendarHolder.setCalendar(null) // the search starts at now
        // Idling after setup lets the first-screen work posted to the main looper finish before
        // any tab is opened.
        return Robolectric.buildActivity(StartActivity::class.java).setup().get().also { idle() }
    }

    private fun StartActivity.open(tab: Int) {
        findViewById<BottomNavigationView>(R.id.start_tabs).selectedItemId = tab
        idle()
    }

    /** Ratings stored as the hours screen stores them: planet index 0..6 (sun, moon, mars, ...). */
    private fun rate(vararg ratings: Pair<Int, Boolean>) {
        // The position in the argument list becomes the stored order, and every row uses the same
        // day string.
        val dao = FitHoursViewModel().fitHoursInteractor.repository
        // The inserts run on an io thread, and blockingAwait holds the test until they are done,
        // so the rows exist before the info tab reads them.
        Completable.fromAction {
            ratings.forEachIndexed { order, (planet, fit) -> dao.insert(FitHours("2024-05-06", order, planet, fit)) }
        }.subscribeOn(Schedulers.io()).blockingAwait()
    }

    /**
     * Each slice becomes label to value. A chart with no data or no data set gives an empty map,
     * so a comparison fails instead of throwing.
     */
    private fun PieChart.counts(): Map<String, Float> = data?.dataSet?.let { set ->
        (0 until set.entryCount).associate { set.getEntryForIndex(it).label to set.getEntryForIndex(it).y }
    } ?: emptyMap()

    @Test
    fun chartsHoldTheFitAndNotFitCountsPerPlanet() {
        val activity = start()
        // Fit ratings are planet 0 twice and planet 2 once. Not-fit ratings are planet 6 three
        // times and planet 0 once. The charts must therefore read Sun 2 and Mars 1, and Saturn 3
        // and Sun 1.
        rate(0 to true, 0 to true, 2 to true, 6 to false, 0 to false, 6 to false, 6 to false)
        activity.open(R.id.tab_info)
        val fit = activity.findViewById<PieChart>(R.id.pie_fit)
        val notFit = activity.findViewById<PieChart>(R.id.pie_not_fit)
        waitUntil("charts filled") { fit.data != null && notFit.data != null }
        assertEquals(mapOf("Sun" to 2f, "Mars" to 1f), fit.counts())
        assertEquals(mapOf("Saturn" to 3f, "Sun" to 1f), notFit.counts())
        assertEquals("4.14", activity.findViewById<TextView>(R.id.txt_version).text)
    }

    @Test
    fun choosingASliceShowsItsChapter() {
        val activity = start()
        // Only planet 5 is rated fit and only planet 4 is rated not fit, so each chart has exactly
        // one slice, at index 0 of data set 0.
        rate(4 to false, 5 to true, 5 to true)
        activity.open(R.id.tab_info)
        val fit = activity.findViewById<PieChart>(R.id.pie_fit)
        val notFit = activity.findViewById<PieChart>(R.id.pie_not_fit)
        waitUntil("charts filled") { fit.data != null && notFit.data != null }
        val spinner = activity.findViewById<Spinner>(R.id.chapter_chooser_spinner)
        val descriptions = activity.resources.getStringArray(R.array.chapter_description_array)
        // two different planets, so at least one choice moves away from the chapter shown at start
        for ((chart, planet) in listOf(fit to "Venus", notFit to "Jupiter")) {
            // Highlighting slice 0 of the only data set stands in for a tap on that slice.
            chart.highlightValue(0f, 0)
            idle()
            assertEquals(planet, spinner.selectedItem)
            assertEquals(descriptions[spinner.selectedItemPosition], activity.findViewById<TextView>(R.id.tv_description).text)
        }
    }

    @Test
    fun theChapterAtStartIsThatOfTheHourChosenInTheSearch() {
        val activity = start()
        activity.open(R.id.tab_search)
        // The search tab is opened first so that it picks the current hour, whose planet name the
        // info tab must then show.
        val planet = activity.findViewById<TextView>(R.id.master_of_the_hour).text.toString()
        activity.open(R.id.tab_info)
        val spinner = activity.findViewById<Spinner>(R.id.chapter_chooser_spinner)
        assertEquals(planet, spinner.selectedItem)
        val descriptions = activity.resources.getStringArray(R.array.chapter_description_array)
        assertEquals(descriptions[spinner.selectedItemPosition], activity.findViewById<TextView>(R.id.tv_description).text)
    }
}
