/*
 * Finds the next alarm to ring, registers it with AlarmManager, and keeps a recurring background
 * check running. refreshAlarms cancels the alarm it holds and reads every stored AlarmConfig on an
 * IO thread. For each enabled config it computes the earliest upcoming time: the stored time for
 * notification alarms, otherwise the first matching planetary hour minus its offset. The earliest
 * candidate goes to scheduleIfUpcoming, either at once when a time zone and latitude are known or
 * after an astronomy data fetch succeeds. The alarm and the background check each use request code
 * 0 or job id 0, so each new one replaces the last.
 */
package com.sollelix.astro.job_scheduler

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import com.sollelix.astro.R
import com.sollelix.astro.adapters.SettingsDialog
import com.sollelix.astro.api.AstroDataFetcher
import com.sollelix.astro.cache.PendingAlarm
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.alarm.AlarmDao
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.callbacks.AstroDataCallback
import com.sollelix.astro.models.AstroResponse
import com.sollelix.astro.receivers.AlarmAlertBroadcastReceiver
import com.sollelix.astro.receivers.ClockWidgetReceiver
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.getString
import com.sollelix.astro.utils.isZero
import com.sollelix.astro.utils.logCrash
import com.sollelix.astro.utils.prefs.DeviceLatPref
import com.sollelix.astro.utils.prefs.DeviceLonPref
import com.sollelix.astro.utils.prefs.DeviceTimeZonePref
import com.sollelix.astro.utils.prefs.TimeZonePref
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class AlarmScheduler {
    /**
     * Application used by refreshAlarms, scheduleIfUpcoming and the alarm calls; it must be
     * assigned before refreshAlarms runs.
     */
    lateinit var context: Application

    /**
     * Collects the DAO query subscription and each delete timer started by startTimer.
     */
    private val disposables = CompositeDisposable()

    /**
     * Read with config.scope as the index, so position i must hold the name whose ordinal is i;
     * the entry at ALL's position is never read, because ALL skips the check.
     */
    private val scopeNames = arrayOf(
        AlarmConfig.Scope.ALL.toString(),
        AlarmConfig.Scope.DAY.toString(),
        AlarmConfig.Scope.NIGHT.toString()
    )
    /**
     * Same indexing rule, with config.period matched against event column 2; DAY accepts any body.
     */
    private val dayBodyNames = arrayOf(
        AlarmConfig.Period.DAY.toString(),
        AlarmConfig.Period.SUN.toString(),
        AlarmConfig.Period.MOON.toString(),
        AlarmConfig.Period.MARS.toString(),
        AlarmConfig.Period.MERCURY.toString(),
        AlarmConfig.Period.JUPITER.toString(),
        AlarmConfig.Period.VENUS.toString(),
        AlarmConfig.Period.SATURN.toString()
    )
    /**
     * Same indexing rule, with config.interval matched against event column 4; HOUR accepts any
     * body.
     */
    private val hourBodyNames = arrayOf(
        AlarmConfig.Interval.HOUR.toString(),
        AlarmConfig.Interval.SUN.toString(),
        AlarmConfig.Interval.MOON.toString(),
        AlarmConfig.Interval.MARS.toString(),
        AlarmConfig.Interval.MERCURY.toString(),
        AlarmConfig.Interval.JUPITER.toString(),
        AlarmConfig.Interval.VENUS.toString(),
        AlarmConfig.Interval.SATURN.toString()
    )


    init {
        // Runs before the later declarations. nextAlarmTime is initialised after this point, but
        // the lateinit fields have no initialiser, so whatever inject assigns to them stays.
        getComponent().inject(this)

    }

    /**
     * Marks "no time found": each candidate starts here, and scheduleIfUpcoming rejects any time
     * not below it, so a config with no matching event is never set.
     */
    private var nextAlarmTime = Long.MAX_VALUE

    lateinit var alarmDao: AlarmDao
    lateinit var astroClock: PlanetaryHours

    /**
     * Recomputes the single next alarm from scratch. The held alarm is cancelled at once, but the
     * new one is set later, on the IO thread or in the fetch callback, not before this returns.
     */
    fun refreshAlarms() {
        val settingsDialog = SettingsDialog(context, PlanetaryHours.EventKeys.alarm)
        // A fresh instance is used only to cancel. cancelAlarm matches by receiver class and
        // request code 0, so it removes the alarm set by setAlarm on any instance.
        val alarmScheduler = AlarmScheduler()
        // cancel any previously scheduled alarm
        alarmScheduler.cancelAlarm(context)
        // Ordered by alarmTime, so the first element is the earliest; two candidates with equal
        // times count as one, and only the first one added is kept.
        val sortedAlarms = TreeSet(AlarmRefresherComparator())
        // Subscribed on the IO scheduler, so processAlarms and everything it calls run off the
        // main thread.
        disposables.add(alarmDao.findAll()
            .map(object : Function<Any, Any> {
                override fun apply(o: Any): Any {
                    processAlarms(o as List<AlarmConfig>)
                    return Unit
                }

                fun processAlarms(data: List<AlarmConfig>) {
                    for (config in data) {
                        val pendingAlarm = PendingAlarm()
                        if (config.enabled == false) {
                            continue
                        }
                        // Starts at the maximum so that the event loop can keep lowering it to the
                        // earliest match.
                        pendingAlarm.alarmTime = nextAlarmTime
                        logCrash("${TAG}: Size: ${astroClock.recordHours.size}")
                        // Refilled for each config from astroClock.recordHours. Each event row is
                        // read below as [0] start millis parsed from text, [2] day body, [3] scope
                        // and [4] hour body.
                        settingsDialog.loadEvents(
                            astroClock.recordHours, arrayOf(
                                getString(R.string.moon),
                                getString(R.string.mars),
                                getString(R.string.mercury),
                                getString(R.string.jupiter),
                                getString(R.string.venus),
                                getString(R.string.saturn),
                                getString(R.string.sun)
                            )
                        )
                        // Notification alarms ring at their own stored time; a past one is deleted
                        // from the DAO after deleteDelayMinutes instead of being scheduled.
                        if (config.type == AlarmConfig.Kind.NOTIFICATION.ordinal) {
                            if (config.time.timeInMillis < DateTimeUtils.currentCalendar.timeInMillis) {
                                startTimer {
                                    alarmDao.delete(config)
                                }
                            } else {
                                pendingAlarm.alarmTime = toInstant(config.time.timeInMillis)
                                pendingAlarm.alarmId = config.id
                                sortedAlarms.add(pendingAlarm)

                            }
                        }
                        else if (settingsDialog.events != null) {
                            // Keeps the earliest event that is still ahead and passes all three
                            // filters; continue moves on to the next event, not the next config.
                            for (index in 0 until settingsDialog.events!!.size) {
                                val alarmInfo = settingsDialog.events!![index]
                                // The alarm rings its "notify before" offset (minutes) ahead of the hour.
                                val scheduledTime = alarmInfo[0]!!.toLong() - TimeUnit.MINUTES.toMillis(config.offset?.toLongOrNull() ?: 0L)
                                // The time must be earlier than the best found so far, and in the
                                // future both as stored wall time and as the converted instant.
                                if (toInstant(scheduledTime) < pendingAlarm.alarmTime &&
                                    scheduledTime > DateTimeUtils.currentCalendar.timeInMillis &&
                                    toInstant(scheduledTime) > Calendar.getInstance().timeInMillis
                                ) {
                                    // Each filter applies only when the config narrows the choice;
                                    // the ALL, DAY and HOUR settings accept every event.
                                    if (config.scope != AlarmConfig.Scope.ALL.ordinal) {
                                        if (alarmInfo[3] != scopeNames[config.scope]) {
                                            continue
                                        }
                                    }
                                    if (config.period != AlarmConfig.Period.DAY.ordinal) {
                                        if (alarmInfo[2] != dayBodyNames[config.period]) {
                                            continue
                                        }
                                    }
                                    if (config.interval != AlarmConfig.Interval.HOUR.ordinal) {
                                        if (alarmInfo[4] != hourBodyNames[config.interval]) {
                                            continue
                                        }
                                    }

                                    pendingAlarm.alarmTime = toInstant(scheduledTime)
                                    pendingAlarm.alarmId = config.id
                                }
                            }
                            // Added even when no event matched. It then keeps the maximum time,
                            // and scheduleIfUpcoming ignores it.
                            sortedAlarms.add(pendingAlarm)

                        }

                    }
                    // Only the earliest candidate is scheduled; the others wait for the next
                    // refresh.
                    if (sortedAlarms.iterator().hasNext()) {
                        val pendingAlarm = sortedAlarms.iterator().next()
                        // With a time zone preference and a non-zero latitude, the hours are taken
                        // as ready. Otherwise astronomy data is fetched first, and scheduling
                        // waits for a usable response.
                        if (
                            (TimeZonePref.Companion.timeZone.isNotEmpty() ||
                                    DeviceTimeZonePref.Companion.deviceTimeZone.isNotEmpty()) &&
                            !AppPreferences.settings.lat.isZero()
                        ) {
                            scheduleIfUpcoming(pendingAlarm)

                        } else {
                            val callback = object : AstroDataCallback {
                                // An error, or a null or ZERO_RESULTS response, leaves no alarm
                                // set, since the old one was cancelled at the start.
                                override fun onError() {

                                }

                                override fun onResult(response: AstroResponse?, offline: Boolean) {
                                    if (response != null && response.status != "ZERO_RESULTS") {
                                        scheduleIfUpcoming(pendingAlarm)

                                    }

                                }
                            }
                            AstroDataFetcher().fetch(
                                DeviceLatPref.Companion.instance.deviceLat,
                                DeviceLonPref.Companion.instance.deviceLon,
                                callback
                            )

                        }
                        // Runs whether or not an alarm was set, but only when at least one
                        // candidate exists.
                        startBackgroundCheck(context)
                    }

                }


            }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                NoOpConsumer,
                ErrorLogger
            )
        )


    }


    /**
     * The hours hold the chosen zone's wall time read in the phone's zone
     * (DateTimeUtils.convertToCurrentZone); the AlarmManager needs the real instant, so that shift is undone.
     */
    private fun toInstant(time: Long): Long =
        time + TimeZone.getDefault().getOffset(time) - TimeZone.getTimeZone(TimeZonePref.Companion.timeZone).getOffset(time)

    /**
     * Sets the alarm only for a time of at least 1 that is below the maximum and still ahead of
     * the clock, so unmatched and past candidates are ignored.
     */
    private fun scheduleIfUpcoming(pendingAlarm: PendingAlarm) {

            logCrash("$TAG: ${pendingAlarm.alarmId}:${Date(pendingAlarm.alarmTime)}")


        if (pendingAlarm.alarmTime >= 1L && nextAlarmTime > pendingAlarm.alarmTime) {

            // Any alarm still to come is set, even one due within the minute: the refresh has
            // already cancelled the alarm held for it.
            if (pendingAlarm.alarmTime > Calendar.getInstance().timeInMillis) {

                logCrash("$TAG: setting alarm ${Date(pendingAlarm.alarmTime)}")
                // A new instance is used here; setAlarm is private but callable on another
                // instance of the same class.
                AlarmScheduler().setAlarm(context, pendingAlarm.alarmTime, pendingAlarm.alarmId)
            }
        }

    }

    /**
     * One alarm is held at a time: request code 0 with FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent to the same receiver. The receiver gets the config id under the extra
     * "alarm".
     */
    private fun setAlarm(context: Context, time: Long, alarmId: Int) {
        val intent = Intent(context, AlarmAlertBroadcastReceiver::class.java)
        intent.putExtra("alarm", alarmId)
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Before KitKat, set is exact. From KitKat, setExact is needed for exact delivery, and
        // from M, setExactAndAllowWhileIdle also fires in Doze.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        }
    }

    /**
     * The map step returns Unit, so there is nothing to consume.
     */
    object NoOpConsumer : Consumer<Any> {
        override fun accept(t: Any) {}
    }

    /**
     * Used by startTimer, so a failed delayed delete is swallowed.
     */
    object NoOpErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }

    /**
     * Logs only the tag; the throwable itself is not recorded.
     */
    object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logCrash("$TAG: error setting alarm")
        }
    }

    /**
     * Orders by alarmTime ascending, returning the sign of the difference. For example, 1000
     * against 4000 gives -1, so the 1000 alarm comes first in the TreeSet.
     */
    class AlarmRefresherComparator : Comparator<PendingAlarm> {
        // this comparator serves also to fire the earlier alarm
        override fun compare(lhs: PendingAlarm, rhs: PendingAlarm): Int {
            val difference = lhs.alarmTime - rhs.alarmTime
            if (difference > 0) {
                return 1
            } else if (difference < 0) {
                return -1
            }
            return 0
        }
    }

    /**
     * Adapts a lambda to the timer's Consumer<Long>; the emitted value is ignored.
     */
    private class ActionInvoker constructor(private val action: () -> Unit) : Consumer<Long> {
        override fun accept(t: Long) {
            action.invoke()
        }
    }

    /**
     * Delays the action by deleteDelayMinutes. Single.timer runs on RxJava's computation scheduler
     * by default, so the delete runs there.
     */
    private fun startTimer(action: () -> Unit) {
        disposables.add(Single
            .timer(AppPreferences.settings.deleteDelayMinutes, TimeUnit.MINUTES)
            .subscribe(
                ActionInvoker {
                    action()
                }, NoOpErrorConsumer

            )
        )
    }

    /**
     * Job id 0 makes each call replace the previous job. From N the job runs once after
     * checkIntervalMinutes and must be scheduled again to keep checking; below N it repeats.
     * Through scheduleBackgroundCheck only M and later reach here, so the periodic branch covers M
     * alone.
     */
    fun scheduleJob(context: Context) {
        val componentName = ComponentName(context, JobSchedulerService::class.java)

        val jobScheduler = context.getSystemService(JobScheduler::class.java)

        val jobInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobInfo.Builder(0, componentName).setMinimumLatency(
                TimeUnit.MINUTES.toMillis(
                    AppPreferences.settings.checkIntervalMinutes.toLong()
                )
            )
        } else {
            JobInfo.Builder(0, componentName).setPeriodic(
                TimeUnit.MINUTES.toMillis(
                    AppPreferences.settings.checkIntervalMinutes.toLong()
                )
            )
        }
        // After a failure, the retry starts 1 minute later and the delay grows linearly.
        jobInfo.setBackoffCriteria(TimeUnit.MINUTES.toMillis(1), JobInfo.BACKOFF_POLICY_LINEAR)
        jobScheduler?.schedule(jobInfo.build())

    }

    fun scheduleBackgroundCheck(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduleJob(context)
        } else {
            scheduleRepeatingAlarm(context)
        }
    }

    /**
     * cancelAll removes every job of the app, not only id 0. Below M, the repeating broadcast is
     * cancelled through an equal widget intent.
     */
    fun cancelBackgroundCheck(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            jobScheduler?.cancelAll()
        } else {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(AlarmScheduler().getWidgetPendingIntent(context))
        }
    }

    private fun scheduleRepeatingAlarm(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // setRepeating() lets you specify a precise custom interval.
        val now = Calendar.getInstance()
        // Calendar is lenient, so second -5 means 5 s before the current minute: 10:30:42 becomes
        // 10:29:55. The first check is therefore already due and fires at once.
        now.set(Calendar.SECOND, -5)
        // RTC does not wake the device, so a check that falls due while it sleeps waits until it
        // wakes.
        alarmMgr.setRepeating(
            AlarmManager.RTC,
            now.timeInMillis,
            TimeUnit.MINUTES.toMillis(AppPreferences.settings.checkIntervalMinutes.toLong()),
            getWidgetPendingIntent(context)

        )
    }


    private fun startBackgroundCheck(context: Context) {
        scheduleBackgroundCheck(context)
    }


    /**
     * Scheduling and cancelling build the same action intent with request code 0, so the cancel
     * matches the repeating alarm.
     */
    private fun getWidgetPendingIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            context, 0,
            Intent(ClockWidgetReceiver.widgetUpdateAction),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        )
    }

    /**
     * Builds the same receiver intent and request code as setAlarm; extras are not part of the
     * match, so the alarm is cancelled whatever its id. FLAG_UPDATE_CURRENT creates the pending
     * intent if none exists, so cancel always has a value.
     */
    private fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val intent = Intent(context, AlarmAlertBroadcastReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager!!.cancel(pendingIntent)

    }

    companion object {

        private const val TAG = "c"
    }
}
