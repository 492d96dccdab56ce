/*
 * Robolectric tests of the activities list. Picking a planet fills a second list with that
 * planet's hours over the next three days. A picked hour is shown back on StartActivity. A
 * recycled view drawn as the last row is blanked, and nothing is listed without a place. Expected
 * hours come from the app's own astroClock and are cross-checked against the Chaldean order
 * computed here.
 */
package com.sollelix.astro.activitieslist

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.activities.ActivitiesListActivity
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.prefs.TimeZonePref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ActivitiesListTest {

    /**
     * JUnit builds a new instance per test, so this captures the device zone before place()
     * changes it, and restoreZone puts it back.
     */
    private val deviceZone = TimeZone.getDefault()

    @Before
    fun place() {
        // The JVM default and the stored zone are both UTC, so results do not depend on the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // A non-zero latitude counts as a stored place; withoutAPlaceTappingAnActivityListsNothing
        // sets it back to 0.0.
        AppPreferences.settings.lat = 51.5
        AppPreferences.settings.lon = 0.1
        TimeZonePref.Companion.timeZone = "UTC"
    }

    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    /**
     * Runs the work posted to the main thread, so clicks and loads have finished before the
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The same PlanetaryHours the screens use, reached through the application.
     */
    private val clock get() = (RuntimeEnvironment.getApplication() as AstroApp).astroClock

    private fun ListView.click(position: Int) {
        // Clicks a freshly built view for the position, then idles so work posted by the click has
        // run.
        performItemClick(adapter.getView(position, null, this), position, 0)
        idle()
    }

    /**
     * Each row's text is its item's toString; hourOf matches this text against formatted start
     * times.
     */
    private fun ListView.rows() = (0 until adapter.count).map { adapter.getItem(it).toString() }

    /** The computed hour a row of the second list stands for (the list shows its start). */
    private fun hourOf(row: String): HourModel =
        clock.periodHours().first { it.hourOrder < 24 && DateTimeUtils.formatDateTime(it.periodStartTimestamp.toLong()) == row }

    /** Chaldean order: hour n of a day is ruled by the planet n steps after the weekday's ruler. */
    private fun chaldeanPlanet(hour: HourModel): String {
        // Chaldean sequence, from Saturn at index 0 to the Moon at index 6.
        val order = listOf(R.string.saturn, R.string.jupiter, R.string.mars, R.string.sun, R.string.venus, R.string.mercury, R.string.moon)
        // Weekday rulers indexed by DAY_OF_WEEK - 1: Sunday (1) maps to the Sun and Saturday (7)
        // to Saturn.
        val rulers = listOf(R.string.sun, R.string.moon, R.string.mars, R.string.mercury, R.string.jupiter, R.string.venus, R.string.saturn)
        // The weekday comes from the hour's sideralDate, not from its start timestamp.
        val weekday = DateTimeUtils.parseCalendarFromDate(hour.sideralDate)[Calendar.DAY_OF_WEEK]
        // Example: on a Sunday the ruler Sun sits at index 3. Hour 0 gives the Sun itself, and
        // hour 2 gives (3 + 2) % 7 = 5, Mercury.
        return RuntimeEnvironment.getApplication().getString(order[(order.indexOf(rulers[weekday - 1]) + hour.hourOrder) % 7])
    }

    @Test
    fun pickingAnActivityListsTheComingHoursOfItsPlanet() {
        val activity = Robolectric.buildActivity(ActivitiesListActivity::class.java).setup().get()
        idle()
        val activities = activity.findViewById<ListView>(R.id.activities_list)
        // the relations tab is shown first
        assertEquals(clock.groupTwo.size, activities.adapter.count)
        // Only the two ends of the list are checked, its first and its last planet.
        for (position in listOf(0, activities.adapter.count - 1)) {
            // Column 1 of a groupTwo row holds the planet name compared with hourPlanet.
            val planet = clock.groupTwo[position][1]
            // Taken before the click, so every listed hour must start at or after this moment.
            val now = DateTimeUtils.currentCalendar.timeInMillis
            activities.click(position)
            val rows = activity.findViewById<ListView>(R.id.activities_list_second).rows()
            // a planet rules one hour in seven: at least ten in three days
            assertTrue("$planet: $rows", rows.size >= 10)
            for (row in rows) {
                val hour = hourOf(row)
                assertEquals(row, planet, hour.hourPlanet)
                assertEquals(row, chaldeanPlanet(hour), hour.hourPlanet)
                // The window is inclusive at both ends: from now to now + 259,200,000 ms (three
                // days).
                assertTrue(row, hour.periodStartTimestamp.toLong() in now..now + 3 * 24 * 3600_000L)
            }
            // A repeated row would make the set smaller than the list.
            assertEquals("no hour twice", rows.size, rows.toSet().size)
        }
    }

    @Test
    fun theLastSlotsRowDrawnIntoARecycledRowKeepsNoneOfItsContent() {
        val activity = Robolectric.buildActivity(ActivitiesListActivity::class.java).setup().get()
        idle()
        activity.findViewById<ListView>(R.id.activities_list).click(0)
        // The !! relies on the click on row 0 having created the selection store.
        val rows = activity.selectionStore!!
        rows.saveSelection(clock.periodHours(), arrayOf(clock.periodHours().last().hourPlanet))
        // Row 0's view is passed as convertView, so the last row is drawn into a view that already
        // holds content.
        val last = rows.getView(rows.count - 1, rows.getView(0, null, null), null)
        // All four texts must be empty and the sign image unset, rather than left over from row 0.
        assertEquals(listOf("", "", "", ""), listOf(R.id.times_order_number, R.id.timesPlanet, R.id.times_interval, R.id.times_date)
                .map { last.findViewById<TextView>(it).text.toString() })
        assertNull(last.findViewById<ImageView>(R.id.times_sign).drawable)
    }

    @Test
    fun thePickedHourGoesBackToTheMainScreenWhichShowsIt() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        idle()
        // The shadow records the request for a result instead of launching the list.
        shadowOf(start).clickMenuItem(R.id.action_activities_list)
        val request = shadowOf(start).nextStartedActivityForResult
        // The list is built from the recorded intent, so its result can be fed back to the same
        // request.
        val list = Robolectric.buildActivity(ActivitiesListActivity::class.java, request.intent).setup().get()
        idle()
        list.findViewById<ListView>(R.id.activities_list).click(0)
        val hours = list.findViewById<ListView>(R.id.activities_list_second)
        val picked = hours.rows()[1]
        hours.click(1)

        assertTrue(list.isFinishing)
        val result = shadowOf(list).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        // The result carries the row text unchanged as the date extra.
        assertEquals(picked, result.getStringExtra(ActivitiesListActivity.getDateKey()))
        assertEquals(hourOf(picked).hourType, result.getStringExtra(ActivitiesListActivity.getDayOrNightKey()))

        // Delivers the result to StartActivity as the platform would once the list has finished.
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_OK, result)
        idle()
        // Searches every TextView under the decor view for one holding both the start and the
        // day/night type.
        val shown = texts(start.window.decorView)
        assertTrue(shown.toString(), shown.any { it.contains(picked) && it.contains(hourOf(picked).hourType) })
    }

    @Test
    fun withoutAPlaceTappingAnActivityListsNothing() {
        // A zero latitude means no place: the second list stays empty and the screen stays open.
        AppPreferences.settings.lat = 0.0
        val activity = Robolectric.buildActivity(ActivitiesListActivity::class.java).setup().get()
        activity.findViewById<ListView>(R.id.activities_list).click(0)
        assertEquals(0, activity.findViewById<ListView>(R.id.activities_list_second).adapter.count)
        assertTrue(!activity.isFinishing)
    }

    /**
     * Collects texts depth-first; a view that is neither a TextView nor a ViewGroup adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
