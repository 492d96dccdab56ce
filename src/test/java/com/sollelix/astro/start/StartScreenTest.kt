/*
 * Launches StartActivity through start(), which stores a latitude, longitude 13.4, the Berlin zone
 * and the ads flag, then idles the main looper. The tests check that the activity shares the
 * application's clock object, that each bottom tab shows its fragment, that a latitude of 0.0
 * sends the user to MapActivity and that the options menu's choices are stored, start a service or
 * open the store. Started activities and services are read from Robolectric's shadows, which hand
 * each one back once.
 */
package com.sollelix.astro.start

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.Window
import android.widget.PopupMenu
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.activities.ActivitiesListActivity
import com.sollelix.astro.activities.MapActivity
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.fragments.FeedFragment
import com.sollelix.astro.fragments.HoursSearchFragment
import com.sollelix.astro.fragments.alarm.AlarmFragment
import com.sollelix.astro.fragments.hours.HoursFragment
import com.sollelix.astro.fragments.info.InfoFragment
import com.sollelix.astro.services.NotificationService
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.prefs.TimeZonePref
import com.sollelix.astro.utils.prefs.UpgradedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {

    /**
     * The latitude picks the case: 52.5 counts as a stored place, while 0.0 with the same
     * longitude leads to MapActivity, as withNoPlaceStoredTheUserIsSentToTheMap shows.
     */
    private fun start(lat: Double): StartActivity {
        AppPreferences.settings.lat = lat
        AppPreferences.settings.lon = 13.4
        TimeZonePref.Companion.timeZone = "Europe/Berlin"
        AppPreferences.settings.isDisplayAds = true
        return Robolectric.buildActivity(StartActivity::class.java).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startsToTheMainScreenAndEachTabShows() {
        val app = RuntimeEnvironment.getApplication() as AstroApp
        val activity = start(52.5)
        // assertSame requires the activity to hold the application's own clock object, not an
        // equal one.
        assertSame(app.clock, activity.planetaryHours)
        assertTrue(UpgradedPref.Companion.isUpgraded)
        // Nothing was started from the application context during the launch.
        assertNull(shadowOf(app).nextStartedActivity)

        val tabs = activity.findViewById<BottomNavigationView>(R.id.start_tabs)
        mapOf(R.id.tab_search to HoursSearchFragment::class.java, R.id.tab_alarm to AlarmFragment::class.java,
            R.id.tab_feed to FeedFragment::class.java, R.id.tab_info to InfoFragment::class.java,
            R.id.tab_hours to HoursFragment::class.java).forEach { (tab, screen) ->
            tabs.selectedItemId = tab
            // Lets the fragment transaction run before the container is queried.
            idle()
            val shown = activity.supportFragmentManager.findFragmentById(R.id.start_container)!!
            assertEquals(screen, shown.javaClass)
            // The fragment's view must be attached and visible on screen, not just created.
            assertTrue(screen.simpleName, shown.requireView().isShown)
        }

        shadowOf(activity).clickMenuItem(R.id.action_activities_list)
        val list = shadowOf(activity).nextStartedActivity
        assertEquals(ActivitiesListActivity::class.java.name, list.component!!.className)
        // The list activity is built from the captured intent, and it must not finish itself
        // during setup.
        val listScreen = Robolectric.buildActivity(ActivitiesListActivity::class.java, list).setup().get()
        idle()
        assertFalse(listScreen.isFinishing)
    }

    @Test
    fun withNoPlaceStoredTheUserIsSentToTheMap() {
        val activity = start(0.0)
        assertEquals(MapActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun menuChoicesAreKeptAndReadWhereTheyAreUsed() {
        val activity = start(52.5)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // A PopupMenu supplies an empty Menu that the activity's panel callback fills, so item
        // visibility can be checked.
        val menu = PopupMenu(activity, activity.findViewById(R.id.start_tabs)).menu
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        for (id in intArrayOf(R.id.action_activities_list, R.id.action_display_notifications, R.id.action_hours_format, R.id.action_rate_in_store))
            assertTrue(menu.findItem(id).isVisible)

        // status-bar notifications: "No" (1) leaves the service off, "Yes" (0) starts it
        for (choice in intArrayOf(1, 0)) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.action_display_notifications))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The checked index is stored as it is: 1 for No, 0 for Yes.
            dialog.listView.setItemChecked(choice, true)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(choice, AppPreferences.settings.notificationsInStatus)
            // nextStartedService returns each start once, so "No" must leave it null.
            val service = app.nextStartedService
            if (choice == 0) assertEquals(NotificationService::class.java.name, service.component!!.className)
            else assertNull(service)
        }

        // hours format: the chosen pattern is the one dates are written in
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_hours_format))
        // This dialog is the AppCompat AlertDialog, unlike the framework one above, so it is cast
        // to that class.
        val formats = androidx.appcompat.app.AlertDialog::class.java.cast(ShadowDialog.getLatestDialog())
        // The third choice, at index 2, must make dates use the yyyy/MM/dd pattern.
        formats.listView.setItemChecked(2, true)
        formats.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("yyyy/MM/dd", DateTimeUtils.getDatePattern())

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_rate_in_store))
        // The store link must end with the app's package id.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("id=com.sollelix.astro"))
    }
}
