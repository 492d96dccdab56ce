/*
 * Tests the ongoing status-bar notification, the home-screen clock widget and the widget's
 * background job with a London place and zone, which are stored before each test and cleared after
 * it. at() fixes Joda's clock on 12 June 2024 and reloads the hours held in the application's
 * astroClock, so the service and receivers read that moment. The WidgetHost shadow turns partial
 * widget updates into full ones, which lets the test read the widget's views back. Legacy graphics
 * mode makes a drawn bitmap describe its drawing calls as text, which the widget test searches.
 */
package com.sollelix.astro.statusbar

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.RemoteViews
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.job_scheduler.JobSchedulerService
import com.sollelix.astro.receivers.ClockUpdateReceiver
import com.sollelix.astro.receivers.ClockWidgetReceiver
import com.sollelix.astro.services.NotificationService
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils as AppTime
import com.sollelix.astro.utils.NotificationHelper
import com.sollelix.astro.utils.prefs.TimeZonePref
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = [StatusBarClockTest.WidgetHost::class])
class StatusBarClockTest {

    /** The home screen's widget service: a partial update before any other becomes the widget's views. */
    @Implements(AppWidgetManager::class)
    class WidgetHost : ShadowAppWidgetManager() {
        /**
         * Forwarding to updateAppWidget stores the views, so getViewFor has them even when the
         * first update is a partial one.
         */
        @Implementation
        protected fun partiallyUpdateAppWidget(ids: IntArray, views: RemoteViews) = updateAppWidget(ids, views)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val deviceZone = TimeZone.getDefault()

    @Before
    fun inLondon() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
        AppPreferences.settings.lat = 51.5074
        AppPreferences.settings.lon = -0.1278
        TimeZonePref.Companion.timeZone = "Europe/London"
    }

    @After
    fun restore() {
        // Resets the place and zone to empty values, so later test classes don't start with London
        // stored.
        AppPreferences.settings.lat = 0.0
        AppPreferences.settings.lon = 0.0
        TimeZonePref.Companion.timeZone = ""
        DateTimeUtils.setCurrentMillisSystem()
        TimeZone.setDefault(deviceZone)
    }

    /**
     * Wednesday 12 June 2024 in London: sunrise 04:43, sunset 21:20 (Tuesday's 21:18). The app's
     * clock, built with the application, reloads its hours for that moment as a minute tick would.
     */
    private fun at(hour: Int, minute: Int) {
        // The local time is read in London summer time, so at(10, 30) is 09:30 UTC.
        DateTimeUtils.setCurrentMillisFixed(
                DateTime(2024, 6, 12, hour, minute, DateTimeZone.forID("Europe/London")).millis)
        (app as AstroApp).astroClock.loadHoursForDay(AppTime.currentCalendar) { }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun startService(): ServiceController<NotificationService> {
        // With the stored setting on, the helper asks for the service; its start intent is
        // captured and used to build the service with start id 1.
        NotificationHelper().updateServiceState(app)
        val start = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, start.component!!.className)
        return Robolectric.buildService(NotificationService::class.java, start).create().startCommand(0, 1)
    }

    /**
     * Notification id 2 is the ongoing hour notification, the same id the service uses for the
     * foreground.
     */
    private fun shown() = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2)

    @Test
    fun settingOnShowsTheCurrentHourOngoingAndOffRemovesIt() {
        // day hours of 83 min; 10:30 is in the fifth (10:15-11:38) of Mercury's day:
        // Mercury, Moon, Saturn, Jupiter, Mars
        at(10, 30)
        // 0 is the stored value for showing notifications in the status bar.
        AppPreferences.settings.notificationsInStatus = 0
        val service = startService()
        // A second start with id 2 checks that starting again does not register a second
        // minute-tick receiver.
        service.startCommand(0, 2)
        idle()

        assertEquals("Mars", shown().extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.planet_keyword_mars), shown().extras.getString(Notification.EXTRA_BIG_TEXT))
        assertTrue(shown().flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(StartActivity::class.java.name, shadowOf(shown().contentIntent).savedIntent.component!!.className)
        // the service went to the foreground, and listens to the minute tick once over two starts
        assertEquals(2, shadowOf(service.get()).lastForegroundNotificationId)
        // Exactly one registered receiver may listen for the minute tick.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(Intent.ACTION_TIME_TICK) })

        val activities = shadowOf(app.getSystemService(ActivityManager::class.java))
        // The service is reported as running, so the helper sees it and sends a stop once the
        // setting is 1.
        activities.setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            this.service = ComponentName(app, NotificationService::class.java)
        }))
        AppPreferences.settings.notificationsInStatus = 1
        NotificationHelper().updateServiceState(app)
        assertEquals(NotificationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        activities.setServices(emptyList())
        // Destroying the service must take the notification away.
        service.destroy()
        assertNull(shown())
    }

    @Test
    fun beforeSunriseTheHourIsOneOfYesterdaysNight() {
        // Tuesday's night hours of 37 min from 21:18; 02:33 is in the ninth (02:14-02:51):
        // hour 20 of Mars's day (Mars, Sun, Venus, Mercury, Moon, Saturn, Jupiter, ...) is
        // Jupiter's; Wednesday's first hour would be Mercury's
        at(2, 33)
        startService()
        idle()
        assertEquals("Jupiter", shown().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun minuteTickDrawsTheClockIntoTheWidgetWhichOpensTheApp() {
        at(10, 30)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.bindAppWidgetId(7, ComponentName(app, ClockWidgetReceiver::class.java))
        // The minute tick is delivered straight to the receiver, and the idle lets it finish
        // drawing.
        ClockUpdateReceiver().onReceive(app, Intent(Intent.ACTION_TIME_TICK))
        idle()

        // Widget id 7 was bound to the clock widget's provider, and its views come from the
        // WidgetHost shadow.
        val clock = widgets.getViewFor(7).findViewById<ImageView>(R.id.clock)
        // In legacy mode the bitmap's description lists each drawing call, so drawables appear by
        // resource name and paths as lines starting with Path.
        val drawn = shadowOf((clock.drawable as BitmapDrawable).bitmap).description
        assertTrue(drawn, drawn.contains("drawable/clock_face_400") && drawn.contains("drawable/minute_hand"))
        // the hours' bounds around the dial and the now-line
        assertTrue(drawn, drawn.lines().count { it.startsWith("Path") } > 8)
        clock.performClick()
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun enablingTheWidgetSchedulesTheBackgroundCheckAndDisablingCancelsIt() {
        val jobs = app.getSystemService(JobScheduler::class.java)
        ClockWidgetReceiver().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        // Enabling the widget must leave job 0, run by JobSchedulerService, pending; disabling
        // must remove it.
        assertEquals(JobSchedulerService::class.java.name, jobs.getPendingJob(0)!!.service.className)
        ClockWidgetReceiver().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertNull(jobs.getPendingJob(0))
    }
}
