/*
 * Robolectric tests of alarm scheduling and ringing: which time AlarmScheduler sets in the shadow
 * AlarmManager, what the broadcast receiver and the ring screen do, and how boot brings the alarms
 * back. Alarms are written to the alarm store through a worker thread, and then scheduling is
 * refreshed or the broadcast is sent. Because much of the work hops through io threads, await
 * repeatedly idles the main looper and polls until a condition gives a value. Every test starts
 * with the place and the JVM default zone set to Berlin, and the default zone is put back
 * afterwards.
 */
package com.sollelix.astro.ringing

import android.Manifest
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import com.sollelix.astro.R
import com.sollelix.astro.activities.AlarmAlertActivity
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.fragments.alarm.AlarmViewModel
import com.sollelix.astro.job_scheduler.AlarmScheduler
import com.sollelix.astro.receivers.AlarmAlertBroadcastReceiver
import com.sollelix.astro.receivers.AlarmBootServiceBC
import com.sollelix.astro.services.NotificationService
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.WakeLockManager
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.TimeZonePref
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AlarmRingingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The store is created lazily, after the Robolectric application exists.
     */
    private val dao by lazy { AlarmViewModel().alarmDao }
    /**
     * This is a getter, so each use reads the current shadow of the alarm service.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * The default zone when the class is built, put back by restore() because tests change it.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun place() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        AppPreferences.settings.lat = 52.52
        AppPreferences.settings.lon = 13.40
        TimeZonePref.Companion.timeZone = "Europe/Berlin"
    }

    @After
    fun restore() = TimeZone.setDefault(zone)

    private fun store(alarm: AlarmConfig): Int {
        // The insert runs on its own thread, and get() blocks until it is done, so the row exists
        // before the read.
        Executors.newSingleThreadExecutor().submit { dao.insert(alarm) }.get()
        // The id returned is that of the last row the store gives back, which assumes the new
        // alarm comes last.
        return dao.findAll().subscribeOn(Schedulers.io()).blockingGet().last().id
    }

    private fun stored() = dao.findAll().subscribeOn(Schedulers.io()).blockingGet()

    /** Idles the main looper until the condition gives a value (work hops through io threads). */
    private fun <T> await(what: () -> T?): T? {
        // This tries for about three seconds, 150 rounds with 20 ms of sleep between them. It
        // returns the first non-null value, or null on timeout. Callers turn a boolean into a
        // value with takeIf so that false keeps the wait going.
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun venusAlarm() = AlarmConfig().apply { interval = AlarmConfig.Interval.VENUS.ordinal }

    private fun notification(hoursFromNow: Int) = AlarmConfig().apply {
        type = AlarmConfig.Kind.NOTIFICATION.ordinal
        // A negative number of hours gives a notification whose time has already passed.
        time = Calendar.getInstance().apply { add(Calendar.HOUR, hoursFromNow) }
    }

    /** Delivers the alarm broadcast and returns the ring screen it opens. */
    private fun fire(id: Int): Intent? {
        app.sendBroadcast(Intent(app, AlarmAlertBroadcastReceiver::class.java).putExtra("alarm", id))
        // The result is null when the receiver opens no screen within the wait.
        return await { shadowOf(app).nextStartedActivity }
    }

    @Test
    fun anAlarmIsSetForItsComingHourAndFiringItOpensTheRingScreen() {
        // The offset "10" is expected to move the trigger ten minutes, which is 600,000 ms, before
        // the hour starts.
        val id = store(venusAlarm().apply { offset = "10" })
        AlarmScheduler().refreshAlarms()
        val set = await { alarms.peekNextScheduledAlarm() }!!

        // ten minutes before the first Venus hour among the app's hours still to come
        val now = System.currentTimeMillis()
        // The expected trigger is the earliest Venus-hour start minus 600,000 ms that is still
        // ahead of now, taken from the same hours the scheduler loaded.
        val venusHour = AlarmScheduler().astroClock.recordHours
            .filter { it.hourPlanet == app.getString(R.string.venus) }
            .map { it.periodStartTimestamp.toLong() - 600_000 }.filter { it > now }.minOrNull()
        assertEquals(venusHour, set.triggerAtTime)
        assertEquals(AlarmManager.RTC_WAKEUP, set.type)
        // The pending intent has to target the alarm receiver and carry the stored alarm's id.
        val fired = shadowOf(set.operation!!).savedIntent
        assertEquals(AlarmAlertBroadcastReceiver::class.java.name, fired.component!!.className)
        assertEquals(id, fired.getIntExtra("alarm", 0))

        set.operation!!.send()
        // Firing the alarm opens the ring screen with the same id and takes a full wake lock.
        // Building that screen then starts the vibration.
        val opened = await { shadowOf(app).nextStartedActivity }!!
        assertEquals(AlarmAlertActivity::class.java.name, opened.component!!.className)
        assertEquals(id, opened.getIntExtra("alarm", 0))
        assertTrue("screen not woken", WakeLockManager.isFullWakeLockHeld())
        Robolectric.buildActivity(AlarmAlertActivity::class.java, opened).setup()
        assertNotNull("no vibration", await {
            shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating.takeIf { it } })
    }

    /** The hours of the stored place as the app loads them after a place change, with the phone in the given zone. */
    private fun hoursWithPhoneIn(zone: String): List<HourModel> {
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        // Clearing the cached sunrise and sunset and the recorded hours makes loadHoursForDay
        // compute the hours again under the new default zone.
        CachedSunRiseSetPref.Companion.cachedSunRiseSet = ""
        val clock = AlarmScheduler().astroClock
        clock.recordHours.clear()
        clock.loadHoursForDay(DateTimeUtils.currentCalendar) { }
        // A copy is returned because recordHours is cleared and refilled by later loads.
        return ArrayList(clock.recordHours)
    }

    @Test
    fun withThePhoneInAnotherZoneAnAlarmAndANotificationAreSetAtTheRealInstantOfTheirHour() {
        AppPreferences.settings.lat = -33.8688
        AppPreferences.settings.lon = 151.2093
        TimeZonePref.Companion.timeZone = "Australia/Sydney"
        val real = hoursWithPhoneIn("Australia/Sydney")
        // The second load is done with the phone in London and is left in the scheduler's clock.
        // Its planets must be in the same order as the hours computed with the phone in Sydney.
        val shown = hoursWithPhoneIn("Europe/London") // left loaded for the scheduler
        assertEquals(real.map { it.hourPlanet }, shown.map { it.hourPlanet })

        val now = System.currentTimeMillis()
        val mercury = real.filter { it.hourPlanet == app.getString(R.string.mercury) }
            .map { it.periodStartTimestamp.toLong() }.first { it > now }
        store(AlarmConfig().apply { interval = AlarmConfig.Interval.MERCURY.ordinal })
        AlarmScheduler().refreshAlarms()
        assertEquals(mercury, await { alarms.peekNextScheduledAlarm() }!!.triggerAtTime)

        // a notification takes its time from the shown hours, as the search screen sets it
        Executors.newSingleThreadExecutor().submit { dao.delete(stored().single()) }.get()
        // next is the first shown hour that starts more than an hour after now. The notification
        // takes that shown time, and the scheduler has to set the start of the real hour at the
        // same index.
        val next = shown.indexOfFirst { it.periodStartTimestamp.toLong() > DateTimeUtils.currentCalendar.timeInMillis + 3_600_000 }
        store(AlarmConfig().apply {
            type = AlarmConfig.Kind.NOTIFICATION.ordinal
            time = Calendar.getInstance().apply { timeInMillis = shown[next].periodStartTimestamp.toLong() }
        })
        AlarmScheduler().refreshAlarms()
        assertEquals(real[next].periodStartTimestamp.toLong(), await { alarms.peekNextScheduledAlarm() }!!.triggerAtTime)
    }

    @Test
    fun aComingNotificationIsSetAtItsOwnTimeAndAPassedOneIsDropped() {
        // A delete delay of zero lets the refresh drop the notification whose time passed an hour
        // ago at once.
        AppPreferences.writeLong(AppPreferences.getInstance(), "delete_delay_minutes", 0L)
        val coming = notification(3)
        val comingId = store(coming)
        store(notification(-1))
        AlarmScheduler().refreshAlarms()
        val set = await { alarms.peekNextScheduledAlarm() }!!
        assertEquals(coming.time.timeInMillis, set.triggerAtTime)
        assertEquals(comingId, shadowOf(set.operation!!).savedIntent.getIntExtra("alarm", 0))
        // After the refresh only the coming notification may remain in the store.
        assertEquals(listOf(comingId), await { stored().map { it.id }.takeIf { it.size == 1 } })
    }

    @Test
    fun theRingScreenRingsOnTheAlarmStreamPausesForACallAndDismissEndsIt() {
        val tone = "content://media/internal/audio/media/7"
        // The ringtone URI is given a one-second media info with no preparation delay, so the
        // shadow player can be prepared and started. The create listener collects every player the
        // screen makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(tone)), ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = ArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // The phone-state permission lets the screen listen for calls.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val id = store(notification(1).apply { vibrate = false; ringtoneUri = tone })

        val ringing = Robolectric.buildActivity(AlarmAlertActivity::class.java, fire(id)).setup()
        val screen = ringing.get()
        val player = await { players.firstOrNull { shadowOf(it).state == State.STARTED } }!!
        assertTrue(player.isLooping)
        // The player must loop and play on the alarm stream.
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).audioAttributes.volumeControlStream)
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        // An incoming call pauses the player, and the idle state starts it again.
        assertEquals(State.PAUSED, shadowOf(player).state)
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(State.STARTED, shadowOf(player).state)

        // Started activities are cleared so that the next one read is the screen opened by
        // dismissing.
        shadowOf(app).clearNextStartedActivities()
        screen.findViewById<View>(R.id.turnAlarmOffButton).performClick()
        assertEquals(State.END, shadowOf(player).state)
        assertFalse("wake lock kept", WakeLockManager.isFullWakeLockHeld())
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Dismissing releases the player and the wake lock, opens StartActivity and leaves the
        // notification stored as disabled.
        assertNotNull("notification left on", await { stored().single().takeIf { it.enabled == false } })
        // the closed screen no longer listens for calls
        ringing.pause().stop().destroy()
        // After the screen is destroyed, the telephony shadow must show no events being listened
        // for.
        assertEquals(PhoneStateListener.LISTEN_NONE, phone.eventFlags)
    }

    @Test
    fun onADayWithNoSunsetAndSoNoHoursTheAlarmStillRings() {
        AppPreferences.settings.lat = 78.22
        AppPreferences.settings.lon = 15.65
        TimeZonePref.Companion.timeZone = "Arctic/Longyearbyen"
        // The Joda clock is fixed at noon on a midsummer day far north, when the sun does not set
        // and there are no hours. The finally block restores the system clock for later tests.
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(DateTime(2026, 6, 21, 12, 0, DateTimeZone.forID("Arctic/Longyearbyen")).millis)
        try {
            val id = store(venusAlarm())
            Robolectric.buildActivity(AlarmAlertActivity::class.java,
                Intent(app, AlarmAlertActivity::class.java).putExtra("alarm", id)).setup()
            assertNotNull("no vibration", await {
                shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating.takeIf { it } })
        } finally {
            org.joda.time.DateTimeUtils.setCurrentMillisSystem()
        }
    }

    @Test
    fun anAlarmFiredTwiceOverTheLockScreenLeavesNoWakeLockAndTheLockScreenOnOnceDismissed() {
        val keyguard = app.getSystemService(KeyguardManager::class.java)
        shadowOf(keyguard).setKeyguardLocked(true)
        val id = store(notification(1))
        fire(id)
        // The private static fullWakeLock field is read by reflection to keep the wake lock taken
        // by the first firing.
        val first = WakeLockManager::class.java.getDeclaredField("fullWakeLock").apply { isAccessible = true }.get(null) as PowerManager.WakeLock
        shadowOf(keyguard).setKeyguardLocked(false) // the alarm has put the lock screen away
        // The second firing opens the screen that is dismissed. The wake lock from the first
        // firing must not still be held after that.
        val screen = Robolectric.buildActivity(AlarmAlertActivity::class.java, fire(id)).setup().get()
        await { shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating.takeIf { it } }
        screen.findViewById<View>(R.id.turnAlarmOffButton).performClick()
        assertFalse("first wake lock kept", first.isHeld)
        // Once the alarm is dismissed, the keyguard lock must be enabled again.
        assertTrue("lock screen left off", Shadow.extract<ShadowKeyguardManager.ShadowKeyguardLock>(keyguard.newKeyguardLock("t")).isEnabled)
    }

    @Test
    fun aDisabledOrMissingAlarmOpensNoScreenAndItsScreenCloses() {
        val id = store(venusAlarm().apply { enabled = false })
        // A disabled alarm's broadcast must open no screen.
        assertNull(fire(id))
        // The disabled id and an id with no stored alarm are both opened directly. Each screen
        // must finish by itself.
        for (alarm in listOf(id, id + 1)) {
            val screen = Robolectric.buildActivity(AlarmAlertActivity::class.java,
                Intent(app, AlarmAlertActivity::class.java).putExtra("alarm", alarm)).setup().get()
            assertNotNull("blank screen left open", await { screen.isFinishing.takeIf { it } })
        }
    }

    @Test
    fun afterBootTheServiceStartsUnlessRunningAndSetsTheAlarmAgain() {
        store(venusAlarm())
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AlarmBootServiceBC::class.java)
        app.sendBroadcast(boot)
        // A boot broadcast must start NotificationService, and running that service must schedule
        // the stored alarm again.
        val start = await { shadowOf(app).nextStartedService }!!
        assertEquals(NotificationService::class.java.name, start.component!!.className)
        Robolectric.buildService(NotificationService::class.java, start).create().startCommand(0, 1)
        assertNotNull("not set again", await { alarms.peekNextScheduledAlarm() })

        // Once the service is reported as running, a second boot broadcast must start no service.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, NotificationService::class.java) }))
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(boot)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
    }
}
