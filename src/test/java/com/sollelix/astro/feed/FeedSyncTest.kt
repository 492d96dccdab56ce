/*
 * Robolectric tests that open the start screen's feed tab against a local FeedServer and check
 * which articles the feed list shows. Each test gets a fresh server and an article lifetime
 * setting in the @Before method, and the server is closed in the @After method. The helpers open
 * the tab, lay out every row of the feed RecyclerView, read each row as "title | description", and
 * poll until the expected rows appear. Other tests count how often each feed file is requested,
 * check the offline message, check that refresh observers come and go with the screen, and check
 * that ISO dates parse as UTC.
 */
package com.sollelix.astro.feed

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.firestore.FirebaseFirestore
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.job_scheduler.ArticleSyncScheduler
import com.sollelix.astro.server.FeedServer
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import org.joda.time.Days
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.DateFormat
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FeedSyncTest {
    /**
     * Recreated before every test, so request counts start from zero in each one.
     */
    private lateinit var server: FeedServer

    /**
     * Each entry uses the same "title | description" form that rows() builds. The two rows titled
     * "Hour of Venus" differ only in their description, and both are expected to show.
     */
    private val firstSync = listOf(
        "Mars enters Gemini | The red planet changes sign.",
        "Saturn's slow day | Patience rules on Saturday.",
        "Hour of Venus | What to begin in the hour of Venus.",
        "Hour of Venus | Venus rules the first hour of Friday.")

    @Before
    fun startFeeds() {
        server = FeedServer()
        // Articles are kept back to 2024: the feeds' 2025 items stay, their 2020 item goes.
        AppPreferences.settings.articlesLifeLengthDays = Days.daysBetween(LocalDate(2024, 1, 1), LocalDate.now()).days.toLong()
    }

    @After
    fun stopFeeds() = server.close()

    private fun openFeedTab(): Activity {
        // setup() takes the activity through create, start and resume. Selecting the tab then
        // posts work to the main looper, which idle() runs, so the feed screen is showing before
        // the activity is returned.
        val activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.start_tabs).selectedItemId = R.id.tab_feed
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Title and description of each row the feed list shows. */
    private fun rows(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.feed_recycler)
        // A RecyclerView only creates children for rows that fit. The exact 1080 x 20000 size lets
        // every article get a child, so childCount covers the whole feed and not just one
        // screenful.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            // Only the description is trimmed. A title with surrounding spaces would not match the
            // expected strings.
            it.findViewById<TextView>(R.id.tv_title).text.toString() + " | " + it.findViewById<TextView>(R.id.tv_description).text.toString().trim()
        }
    }

    /** The rows once the sync has settled on [expected] (or what shows after 15 s). */
    private fun rowsOnceSynced(activity: Activity, expected: List<String>): List<String> {
        val end = System.currentTimeMillis() + 15000
        // The sleep gives background sync threads time to run, and idle() delivers whatever they
        // post back to the main thread. The helper returns the final rows even after a timeout, so
        // assertEquals can show the difference.
        while (rows(activity) != expected && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return rows(activity)
    }

    @Test
    fun openingTheFeedSyncsBothFeedsNewestFirst() {
        assertEquals(firstSync, rowsOnceSynced(openFeedTab(), firstSync))
    }

    @Test
    fun refreshAddsOnlyNewArticles() {
        val activity = openFeedTab()
        assertEquals(firstSync, rowsOnceSynced(activity, firstSync))

        // After this swap, the refresh is expected to add exactly one article at the top.
        server.replace("planetary.xml", "planetary-new.xml")
        activity.findViewById<View>(R.id.fab_refresh_feed).performClick()
        // The new article sits above the first sync's rows, which keep their order and are not
        // duplicated.
        val second = listOf("Moon void of course | Wait for the Moon before starting.") + firstSync
        assertEquals(second, rowsOnceSynced(activity, second))
        // Each sync reads each feed once: the first sync does not fetch again when the second stores the feeds.
        Thread.sleep(1000)
        assertEquals(listOf(2, 2), listOf(server.requests("astro-news.xml"), server.requests("planetary.xml")))
    }

    @Test
    fun twoSyncsOnOneSchedulerFetchEachFeedOncePerSync() {
        // The scheduler is driven directly from the application, with no activity, and the feed
        // documents are read from the Firestore "feeds" collection.
        val scheduler = ArticleSyncScheduler(RuntimeEnvironment.getApplication())
        val feeds = FirebaseFirestore.getInstance().collection("feeds").get().result!!.documents
        fun fetches() = listOf(server.requests("astro-news.xml"), server.requests("planetary.xml"))
        for (sync in 1..2) {
            scheduler.syncFeeds(feeds)
            val end = System.currentTimeMillis() + 15000
            // The loop waits until both feeds reach this pass's count. The extra second then lets
            // a duplicate fetch show up, so pass 1 expects [1, 1] and pass 2 expects [2, 2].
            while (fetches().minOrNull()!! < sync && System.currentTimeMillis() < end) Thread.sleep(50)
            Thread.sleep(1000)
            assertEquals(listOf(sync, sync), fetches())
        }
    }

    @Test
    fun offlineTheFeedTellsThereIsNoInternet() {
        val context = RuntimeEnvironment.getApplication()
        // With every network removed from the shadow ConnectivityManager, the app sees no
        // connection when the tab opens.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).clearAllNetworks()
        val activity = openFeedTab()
        // The message is searched for across the whole window's view tree, so it is found wherever
        // the screen places it. The list must also stay empty.
        assertTrue(texts(activity.window.decorView).contains(context.getString(R.string.no_internet)))
        assertEquals(emptyList<String>(), rows(activity))
    }

    @Test
    fun aStoppedFeedNoLongerListensForRefreshes() {
        val screen = Robolectric.buildActivity(StartActivity::class.java).setup()
        screen.get().findViewById<BottomNavigationView>(R.id.start_tabs).selectedItemId = R.id.tab_feed
        shadowOf(Looper.getMainLooper()).idle()
        // The refresh subject lives on the application. The !! fails the test if it was never
        // created.
        val refresh = (RuntimeEnvironment.getApplication() as AstroApp).subject!!
        // Running the cycle twice checks that a restarted screen registers again and removes its
        // observer again, not only the first time.
        repeat(2) {
            assertTrue(refresh.hasObservers())
            screen.pause().stop()
            assertFalse(refresh.hasObservers())
            screen.restart().start().resume()
        }
    }

    /**
     * Depth-first walk that collects the text of every TextView, including subclasses such as
     * buttons. Views that are neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun anIsoDateInUtcIsReadAsUtc() {
        @Suppress("UNCHECKED_CAST")
        val formats = DateTimeUtils::class.java.getDeclaredField("ISO_FORMATS").apply { isAccessible = true }.get(null) as Array<DateFormat>
        // The formats are shared static state, so their zones are saved here and put back in
        // finally for other tests.
        val zones = formats.map { it.timeZone }
        formats.forEach { it.timeZone = TimeZone.getTimeZone("Asia/Tokyo") } // as when the app starts on a phone in Tokyo
        try {
            // The two inputs differ only by a .250 s fraction, so the expected values are 250 ms
            // apart. Any use of the Tokyo zone would shift both results by that zone's offset.
            assertEquals(listOf(1741593600000L, 1741593600250L),
                listOf("2025-03-10T08:00:00Z", "2025-03-10T08:00:00.250Z").map { DateTimeUtils.parseTimeMillis(it) })
        } finally {
            formats.forEachIndexed { i, format -> format.timeZone = zones[i] }
        }
    }
}
