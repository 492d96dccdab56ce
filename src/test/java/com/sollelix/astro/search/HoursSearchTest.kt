/*
 * Robolectric tests that drive the search tab of StartActivity through its views and check what it
 * shows against the hour lists in the activity's planetaryHours. Each test begins with open(),
 * which sets the JVM default zone to UTC, stores a Berlin place and zone, clears CalendarHolder
 * and selects the search tab; the two @After methods restore the device zone and Joda's system
 * clock. Some of the screen's work finishes off the main thread, so the helpers idle the paused
 * main looper in 20 ms steps and poll with waitUntil rather than asserting at once. Expected
 * values come from the same hour lists the screen reads, so the tests check that the screen agrees
 * with that data.
 */
package com.sollelix.astro.search

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.checkItem
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollelix.astro.R
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.adapters.HoursAdapter
import com.sollelix.astro.adapters.NotificationsAdapter
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.fragments.CalendarHolder
import com.sollelix.astro.fragments.HoursSearchFragment
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.prefs.TimeZonePref
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.DateTimeUtils as JodaTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HoursSearchTest {

    /**
     * Read when the instance is built, before open() changes the default; JUnit builds a new
     * instance for each test, so each test restores the zone it started with.
     */
    private val deviceZone = TimeZone.getDefault()
    private lateinit var activity: StartActivity
    private lateinit var screen: HoursSearchFragment

    /**
     * Without this, later tests in the same JVM would run with the UTC default that open() sets.
     */
    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    /**
     * Undoes the fixed Joda time set in theSearchOpenedAgainLaterShowsTheHourOfThatTime, so other
     * tests read the real clock.
     */
    @After
    fun realTime() = JodaTime.setCurrentMillisSystem()

    /**
     * Runs the main-looper tasks that fall due within the next 20 ms of the looper's paused clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitUntil(what: String, done: () -> Boolean) {
        // Up to 200 rounds of idling, checking and a 20 ms real sleep, so about four seconds of
        // wall time; the check follows the idle, so a condition that is already true passes in the
        // first round.
        repeat(200) { idle(); if (done()) return; Thread.sleep(20) }
        // Reached only when no round saw the condition, and it fails with the given message.
        fail(what)
    }

    /** The main screen at a stored place and zone, on its "Search" tab. */
    private fun open() {
        // Fixes the default zone, so results don't depend on the zone of the machine running the
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        AppPreferences.settings.lat = 52.52
        AppPreferences.settings.lon = 13.40
        TimeZonePref.Companion.timeZone = "Europe/Berlin"
        // CalendarHolder is called without an instance, so its value can outlive a test; it is
        // reset before the activity is built.
        CalendarHolder.setCalendar(null)
        activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        idle()
        // Selecting the tab swaps the fragment in start_container; the idle after it lets that
        // transaction run before findFragmentById.
        activity.findViewById<BottomNavigationView>(R.id.start_tabs).selectedItemId = R.id.tab_search
        idle()
        screen = activity.supportFragmentManager.findFragmentById(R.id.start_container) as HoursSearchFragment
    }

    private fun view(id: Int): View = screen.requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Parses the shown date, adds the given number of days and formats it back, so the result can
     * be compared with a date label as text.
     */
    private fun daysAfter(date: String, days: Int) =
            DateTimeUtils.formatDate(DateTimeUtils.parseCalendarFromDate(date).apply { add(Calendar.DATE, days) }.time)
    /**
     * The end of hour i is the start of hour i + 1, so i must be below the list's last index; with
     * i up to 23 the list needs at least 25 entries.
     */
    private fun range(hours: List<HourModel>, i: Int) =
            DateTimeUtils.formatTimeAlt(hours[i].periodStartTimestamp.toLong()) + " - " + DateTimeUtils.formatTimeAlt(hours[i + 1].periodStartTimestamp.toLong())

    /** Swipes the date up (the next day); returns the index of the hour shown, in that day's hours. */
    private fun swipeToNextDay(): Int {
        val today = text(R.id.tv_selected_date)
        val date = view(R.id.tv_selected_date)
        // A press at y = 300 and a release at y = 0 make a 300-pixel upward drag, which the date
        // view is expected to take as a swipe to the next day.
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 0f, 0))
        // Waits for the label and for the first loaded hour's date, so the new day's hours are in
        // place before they are read below.
        waitUntil("next day shown") { text(R.id.tv_selected_date) == daysAfter(today, 1) && activity.planetaryHours.getAllHours()[0].sideralDate == daysAfter(today, 1) }
        val hours = activity.planetaryHours.getAllHours()
        // A real pause lets any background work finish; after one more idle nothing may be left
        // queued on the main looper, so the shown hour came from a single load.
        Thread.sleep(100)
        idle()
        assertTrue("the hour is found once, no refetching", shadowOf(Looper.getMainLooper()).isIdle)
        // single throws unless exactly one of the 24 ranges matches the shown period, and it
        // returns that hour's index.
        return (0 until 24).single { range(hours, it) == text(R.id.tv_selected_hour_period) }
    }

    @Test
    fun aSwipeMovesADayAndTheArrowsAWeek() {
        open()
        val today = text(R.id.tv_selected_date)
        val hour = swipeToNextDay()
        val hours = activity.planetaryHours.getAllHours()
        assertEquals(hours[hour].hourPlanet, text(R.id.master_of_the_hour))
        // The day's ruler is checked against hour 0 of the loaded list.
        assertEquals("the first hour is the day's ruler", hours[0].hourPlanet, text(R.id.master_of_the_day))

        // The next arrow moves a week from the swiped day: today + 1 + 7 = today + 8, while the
        // hour index stays the same.
        view(R.id.tv_next_combination).performClick()
        idle()
        val week = activity.planetaryHours.getAllHours()
        assertEquals(daysAfter(today, 8), text(R.id.tv_selected_date))
        assertEquals(daysAfter(today, 8), week[0].sideralDate)
        assertEquals(range(week, hour), text(R.id.tv_selected_hour_period))
        // The previous arrow moves the week back, to today + 1 again, with the same hour index.
        view(R.id.tv_prev_combination).performClick()
        idle()
        assertEquals(daysAfter(today, 1), text(R.id.tv_selected_date))
        assertEquals(range(activity.planetaryHours.getAllHours(), hour), text(R.id.tv_selected_hour_period))
    }

    @Test
    fun aPeriodSearchListsTheHoursOfTheCheckedPlanetsOnly() {
        open()
        view(R.id.tv_times_search).performClick()
        idle()
        // With no planet checked, the search shows this toast instead of a result dialog.
        assertEquals(activity.getString(R.string.pick_planet_filter), ShadowToast.getTextOfLatestToast())

        (view(R.id.cb_venus) as CheckBox).performClick()
        (view(R.id.cb_moon) as CheckBox).performClick()
        view(R.id.tv_times_search).performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        val period = activity.planetaryHours.getPeriodHours()
        // The period's hours must carry exactly two distinct dates, and in order: the start label
        // and then the end label.
        assertEquals(listOf(text(R.id.tv_period_start), text(R.id.tv_period_end)), period.map { it.sideralDate }.distinct())
        val planets = setOf(activity.getString(R.string.venus), activity.getString(R.string.moon))
        // Only entries with hourOrder below 24 and a checked planet are expected as rows.
        val expected = period.filter { it.hourOrder < 24 && it.hourPlanet in planets }
        // A lower bound, so an empty or nearly empty result fails instead of matching an empty
        // list.
        assertTrue(expected.size >= 12)
        val adapter = list.adapter as HoursAdapter
        assertEquals(expected.size, adapter.itemCount)
        expected.forEachIndexed { row, hour ->
            val holder = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, row) }
            assertEquals(hour.hourPlanet, holder.planet.text)
            assertEquals(hour.timePeriod, holder.interval.text)
        }
    }

    /**
     * Runs the DAO query on an io thread and blocks for it, keeping database access off the test
     * thread; sorting by id puts rows in insertion order.
     */
    private fun stored() = screen.alarmDao.findAll().subscribeOn(Schedulers.io()).blockingGet().sortedBy { it.id }

    /**
     * Opens the offset picker, checks the item at the given index and confirms; in the test below,
     * index 1 gives a time 5 minutes before the hour's start.
     */
    private fun addNotification(offset: Int) {
        view(R.id.tv_setup_notification).performClick()
        idle()
        val pick = ShadowDialog.getLatestDialog() as MaterialDialog
        pick.checkItem(offset)
        pick.getActionButton(WhichButton.POSITIVE).performClick()
    }

    @Test
    fun aNotificationIsAddedListedAndDeletedLeavingTheAlarms() {
        open()
        val alarms = (1..25).map { "alarm $it" }
        // Inserts the 25 alarms on a separate thread; get() blocks until they are all written and
        // rethrows any failure.
        Executors.newSingleThreadExecutor().submit {
            alarms.forEach { screen.alarmDao.insert(AlarmConfig().apply { label = it; kind = AlarmConfig.Kind.ALARM.ordinal }) }
        }.get()
        val hour = swipeToNextDay()
        val start = activity.planetaryHours.getAllHours()[hour].periodStartTimestamp.toLong()

        addNotification(1)
        // 26 rows are the 25 alarms plus the one new notification.
        waitUntil("notification stored") { stored().size == 26 }
        waitUntil("set toast") { ShadowToast.getTextOfLatestToast()?.startsWith(activity.getString(R.string.notification_setup_at)) == true }
        val notification = stored().single { it.type == AlarmConfig.Kind.NOTIFICATION.ordinal }
        // The start is cut to a whole minute and then moved 5 minutes earlier: 3600042 ms gives
        // 3600000 and then 3300000.
        assertEquals(start / 60000 * 60000 - 5 * 60000, notification.time.timeInMillis)
        assertEquals(hour, notification.notificationHour)
        // Every alarm must be kept, with its label and in insertion order, next to the
        // notification.
        assertEquals(alarms, stored().filter { it !== notification && it.type != AlarmConfig.Kind.NOTIFICATION.ordinal }.map { it.label })
        // Asking again for the same offset gives this toast, and the list below still holds a
        // single notification.
        addNotification(1)
        waitUntil("already set") { ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.already_have_notification)) }

        view(R.id.tv_notifications_list).performClick()
        // Earlier pickers are MaterialDialogs too, so this waits for the latest dialog to carry
        // the notifications adapter.
        waitUntil("list shown") { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.getRecyclerView()?.adapter is NotificationsAdapter }
        val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.adapter!!.createViewHolder(list, 0).also { (list.adapter as NotificationsAdapter).bindViewHolder(it as NotificationsAdapter.NotificationViewHolder, 0) }.itemView
        assertEquals(DateTimeUtils.formatDateTime(notification.time.timeInMillis), row.findViewById<TextView>(R.id.tv_notif_time).text)
        row.findViewById<View>(R.id.iv_delete).performClick()
        // Deleting the only notification shows this toast, and the stored rows are back to the 25
        // alarms.
        waitUntil("deleted") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.no_notifications) }
        assertEquals(alarms, stored().map { it.label })
    }

    @Test
    fun theSearchOpenedAgainLaterShowsTheHourOfThatTime() {
        // Half past noon today in Berlin, fixed as Joda's current time.
        val noon = DateTime.now(DateTimeZone.forID("Europe/Berlin")).withTime(12, 30, 0, 0).millis
        JodaTime.setCurrentMillisFixed(noon)
        open()
        val tabs = activity.findViewById<BottomNavigationView>(R.id.start_tabs)
        tabs.selectedItemId = R.id.tab_alarm
        idle()
        // While another tab is shown, the clock moves 3 hours on, to 15:30 Berlin time.
        JodaTime.setCurrentMillisFixed(noon + 3 * 3600000)
        tabs.selectedItemId = R.id.tab_search
        idle()
        // Returning to the tab builds a new fragment, so it is looked up again.
        screen = activity.supportFragmentManager.findFragmentById(R.id.start_container) as HoursSearchFragment
        Thread.sleep(100)
        idle()
        val now = DateTimeUtils.currentCalendar.timeInMillis
        val hours = activity.planetaryHours.todayHours
        // Finds the one hour whose span holds now, start inclusive and next start exclusive; the
        // screen must show that hour's planet and range.
        val i = (0 until 24).single { hours[it].periodStartTimestamp.toLong() <= now && now < hours[it + 1].periodStartTimestamp.toLong() }
        assertEquals(listOf(hours[i].hourPlanet, range(hours, i)), listOf(text(R.id.master_of_the_hour), text(R.id.tv_selected_hour_period)))
    }

    @Test
    fun leavingTheSearchLeavesNoRepeatingWork() {
        open()
        activity.findViewById<BottomNavigationView>(R.id.start_tabs).selectedItemId = R.id.tab_alarm
        // Moves the looper 16 seconds on after leaving the tab, so a callback repeating at any
        // interval up to that would have been run and queued again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        // Duration.ZERO here means the main looper has no task scheduled at all.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }
}
