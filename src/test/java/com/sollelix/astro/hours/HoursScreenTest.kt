/*
 * Robolectric tests of the start screen's list of planetary hours. openBeforeSunrise fixes the
 * device zone to UTC, picks a longitude and an Etc/GMT zone where the local time is between 03:00
 * and 04:00, clears the cached sunrise and sunset, and launches StartActivity. currentRow locates
 * the hour that contains now in the adapter's data. The tests check the row shown for it, the
 * dialog a tap opens, and how a fit or not-fit rating is stored locally and counted per planet in
 * the Firestore document "fitInfo/ft". The @After method restores the default zone.
 */
package com.sollelix.astro.hours

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.firebase.firestore.FirebaseFirestore
import com.sollelix.astro.R
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.adapters.TimesAdapter
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.di.AppModule
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.TimeZonePref
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class HoursScreenTest {

    /**
     * Captured when the test instance is built, before openBeforeSunrise changes the default zone.
     */
    private val deviceZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    /**
     * Advances the main looper's clock by 20 ms and runs every task due by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun waitUntil(what: String, done: () -> Boolean) {
        // Up to 200 rounds of idle, check and a 20 ms sleep, so roughly 4 s of real time. If the
        // condition never holds, the test fails with the given message.
        repeat(200) { idle(); if (done()) return; Thread.sleep(20) }
        fail(what)
    }

    /**
     * The main screen at a place where it is now between 03:00 and 04:00, before sunrise, so the
     * current hour is a night hour of the planetary day that began yesterday.
     */
    private fun openBeforeSunrise(): StartActivity {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Picks a whole-hour offset in -12..11 whose local hour is 3. At UTC hour 22: floorMod(3 -
        // 22 + 12, 24) - 12 = 17 - 12 = 5, and 22 + 5 = 27, which is hour 3. At UTC hour 3 the
        // offset is 0.
        val offset = Math.floorMod(3 - ZonedDateTime.now(ZoneOffset.UTC).hour + 12, 24) - 12
        AppPreferences.settings.lat = 10.0
        // Fifteen degrees per hour puts the place's solar time close to the chosen zone. At
        // latitude 10 the day length stays near 12 hours, so 03:00 is before sunrise.
        AppPreferences.settings.lon = offset * 15.0
        // Etc/GMT names use the reversed sign: an offset of +5 gives "Etc/GMT-5", which is UTC+5.
        TimeZonePref.Companion.timeZone = "Etc/GMT" + (if (offset > 0) "-" else "+") + abs(offset)
        CachedSunRiseSetPref.Companion.cachedSunRiseSet = ""
        return Robolectric.buildActivity(StartActivity::class.java).setup().get().also { idle() }
    }

    private fun RecyclerView.hours() = TimesAdapter.getTimes(adapter as TimesAdapter) as List<HourModel>

    private fun RecyclerView.currentRow(): Int {
        val now = DateTimeUtils.currentCalendar.timeInMillis
        val hours = hours()
        // The strict comparisons on both sides make single() fail when now falls exactly on a
        // start. Reading hours[it + 1] needs a 25th start that closes the last of the 24 hours.
        return (0 until 24).single { hours[it].periodStartTimestamp.toLong() < now && now < hours[it + 1].periodStartTimestamp.toLong() }
    }

    @Test
    fun todaysHoursAreListedWithTheCurrentOneHighlightedAndInView() {
        val activity = openBeforeSunrise()
        val list = activity.findViewById<RecyclerView>(R.id.hours_list)
        assertEquals(24, list.adapter!!.itemCount)
        val current = list.currentRow()
        // Rows 12 to 23 are the night hours.
        assertTrue("before sunrise it is a night hour", current >= 12)

        val row = list.findViewHolderForAdapterPosition(current)!!.itemView
        val hour = list.hours()[current]
        assertEquals(hour.hourPlanet, row.findViewById<TextView>(R.id.timesPlanet).text)
        assertEquals(hour.timePeriod, row.findViewById<TextView>(R.id.times_interval).text)
        // The order label is one-based, so row 0 shows "1h".
        assertEquals("${current + 1}h", row.findViewById<TextView>(R.id.times_order_number).text)
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            // Every laid-out row has a ColorDrawable background except the current one, which is
            // drawn differently.
            assertEquals(list.getChildAdapterPosition(child) == current, child.background !is ColorDrawable)
        }
        assertEquals(hour.hourPlanet, activity.planetaryHours.currentHourName)
        assertTrue(activity.findViewById<TextView>(R.id.lengths_text).text.startsWith("Day: "))
    }

    @Test
    fun aRowTappedRightAfterTheHoursAreSetAgainOpensItsHour() {
        val activity = openBeforeSunrise()
        val list = activity.findViewById<RecyclerView>(R.id.hours_list)
        val current = list.currentRow()
        // the list is not laid out again before the tap, so the row has no adapter position yet
        (list.adapter as TimesAdapter).setTimes(ArrayList(list.hours()))
        list.findViewHolderForLayoutPosition(current)!!.itemView.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(list.hours()[current].hourPlanet, dialog.view.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text)
    }

    private fun counts(): Map<String, Map<String, Long>> =
            FirebaseFirestore.getInstance().collection("fitInfo").document("ft").get().result.data as Map<String, Map<String, Long>>

    @Test
    fun anHourRatedIsStoredCountedAndShownAgain() {
        val activity = openBeforeSunrise()
        val list = activity.findViewById<RecyclerView>(R.id.hours_list)
        val current = list.currentRow()
        val hour = list.hours()[current]
        val planet = hour.hourPlanet.lowercase()
        // A DAO on the app's database, used to read back the rating the dialog stores.
        val fitHours = AppModule(RuntimeEnvironment.getApplication()).provideDatabase().fitHoursDao
        // A snapshot of the counts, so the test checks changes rather than absolute values.
        val before = counts()

        fun open(): RadioGroup {
            list.findViewHolderForAdapterPosition(current)!!.itemView.performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            assertEquals(hour.hourPlanet, dialog.view.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text)
            assertEquals(hour.hourDescription, dialog.getCustomView().findViewById<TextView>(R.id.dialog_tv_message).text)
            return dialog.getCustomView().findViewById<RadioGroup>(R.id.dialog_rg)
        }

        val first = open()
        // The dialog reads any stored rating first. With none stored, it settles on checked id 0,
        // and only then is fit chosen.
        waitUntil("no stored rating read") { first.checkedRadioButtonId == 0 }
        first.findViewById<RadioButton>(R.id.dialog_rb_fit).performClick()
        // Rating fit must raise that planet's fit count by exactly one and leave notFit as it was.
        waitUntil("fit counted") { counts()["fit"]!![planet] == before["fit"]!![planet]!! + 1 }
        assertEquals(before["notFit"]!![planet], counts()["notFit"]!![planet])
        // The DAO query runs on the io scheduler and blockingGet() waits for it, so the stored row
        // is read off the main thread.
        assertTrue(fitHours.getByOrderAndDate(hour.hourOrder, hour.sideralDate).subscribeOn(Schedulers.io()).blockingGet().fit)
        ShadowDialog.getLatestDialog().dismiss()

        // Reopening the same row must show the stored fit choice.
        val again = open()
        waitUntil("stored rating shown") { again.checkedRadioButtonId == R.id.dialog_rb_fit }
        again.findViewById<RadioButton>(R.id.dialog_rb_not_fit).performClick()
        // Switching to not fit moves the vote: notFit rises by one and fit returns to its value
        // before the first rating.
        waitUntil("moved to not fit") { counts()["notFit"]!![planet] == before["notFit"]!![planet]!! + 1 }
        assertEquals(before["fit"]!![planet], counts()["fit"]!![planet])
        assertFalse(fitHours.getByOrderAndDate(hour.hourOrder, hour.sideralDate).subscribeOn(Schedulers.io()).blockingGet().fit)
    }
}
