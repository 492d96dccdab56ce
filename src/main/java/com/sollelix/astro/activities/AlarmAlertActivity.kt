/*
 * Shows a lock-screen alarm for the alarm whose id arrives in the "alarm" intent extra, and while
 * it rings shows the current planetary hour's icon and texts. onCreate loads the config off the
 * main thread and hands only enabled ones to loadAndStartAlarm. That method fills the view once
 * hour data is loaded, pauses the sound during incoming calls, starts sound or vibration and
 * schedules an automatic dismiss. dismissAlarm stops playback, saves a notification alarm, opens
 * the start screen and finishes a few seconds later. onDestroy cancels pending timers, unregisters
 * the call listener and releases the player.
 */
package com.sollelix.astro.activities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.sollelix.astro.R
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.alarm.AlarmDao
import com.sollelix.astro.di.component
import com.sollelix.astro.fragments.alarm.AlarmViewModel
import com.sollelix.astro.job_scheduler.AlarmScheduler
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.WakeLockManager
import com.sollelix.astro.utils.lazyNone
import com.sollelix.astro.utils.logCrash
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The dismiss button registers this activity as its click listener, so its clicks arrive in
 * onClick.
 */
class AlarmAlertActivity : BaseActivity(), View.OnClickListener {
    companion object {
        private val alarmTag = AlarmAlertActivity::class.java.simpleName
    }

    @Inject
    lateinit var astroClock: PlanetaryHours
    @Inject
    lateinit var alarmDao: AlarmDao

    /**
     * Null until the DAO query delivers; loadAndStartAlarm and startAlarmSound dereference it with
     * !!, so they must only run after onCreate has set it.
     */
    private var alarm: AlarmConfig? = null
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    /**
     * Set true in onResume and false by dismissAlarm or a failed ringtone start; it blocks the
     * back button and decides whether dismissAlarm must stop sound first.
     */
    private var alarmRinging = false
    private var alarmIconView: ImageView? = null
    private var alarmTime: Calendar? = null
    private var analyticsTracker: Tracker? = null
    private var wakeLocksHeld = false
    /** The call-state listener, if one was registered; onDestroy unregisters it. */
    private var callListener: PhoneStateListener? = null
    /**
     * Holds the DAO query and both delay timers; onDestroy disposes it, so a pending auto-dismiss
     * or finish timer never fires after the activity is gone.
     */
    private val disposables = CompositeDisposable()
    private val viewModel by lazyNone { ViewModelProviders.of(this).get(AlarmViewModel::class.java) }

    /**
     * Injection runs in the constructor, so alarmDao and astroClock are already set when onCreate
     * queries the database.
     */
    init {
        component.inject(this)
    }

    /**
     * Single.timer emits once after alarmWaitToStop minutes and then runs the action. With a
     * setting of 5, dismissAlarm runs five minutes after the alarm starts unless onDestroy
     * disposes the timer first.
     */
    private fun postDelayedMinutes(action: () -> Unit) {
        val task = Single.timer(
                AppPreferences.settings.alarmWaitToStop,
                TimeUnit.MINUTES
        )

        disposables.add(
                task
                        .subscribe(
                                { action() },
                                { }
                        )
        )
    }

    /**
     * Same as postDelayedMinutes, but waits alarmWaitToGoHome seconds;
     * launchStartActivityAndFinish uses it to close this screen after the start screen opens.
     */
    private fun postDelayedSeconds(action: () -> Unit) {
        val task = Single.timer(
                AppPreferences.settings.alarmWaitToGoHome,
                TimeUnit.SECONDS
        )

        disposables.add(
                task
                        .subscribe(
                                { action() },
                                { }
                        )
        )
    }

    private fun loadAndStartAlarm() {
        AlarmScheduler().refreshAlarms()
        // All later steps run inside the ensureData and loadHoursForDay callbacks, so the view is
        // filled only after hour data for the current day is loaded.
        astroClock.ensureData {
            alarmTime = DateTimeUtils.currentCalendar
            astroClock.loadHoursForDay(DateTimeUtils.currentCalendar) {
                // Locks already held (taken by the alarm receiver) are kept, not taken again;
                // wakeLocksHeld records them so that dismissAlarm releases them.
                if (WakeLockManager.isFullWakeLockHeld()) {
                    wakeLocksHeld = true
                }
                // Set the onClick listener to dismiss the alarm
                findViewById<View>(R.id.turnAlarmOffButton).setOnClickListener(this)

                title = alarm!!.alarmWindowText ?: ""

                val hours = astroClock.todayHours

                if (hours.isEmpty()) {
                    // Without hour data the alarm still rings, only the hour details stay blank.
                    startAlarmSound()
                    postDelayedMinutes { dismissAlarm() }
                    return@loadHoursForDay
                }

                // For a notification alarm the following hour is shown instead of the current one:
                // if findCurrentIndex returns 3, a notification alarm shows hours[4] and any other
                // kind shows hours[3].
                val currentHour = astroClock.findCurrentIndex(hours, false).let {
                    when {
                        alarm?.type != AlarmConfig.Kind.NOTIFICATION.ordinal -> it
                        else -> it + 1
                    }
                }
                val currentHourData = hours[currentHour]

                alarmIconView = findViewById<ImageView>(R.id.alarmIconImageView)
                alarmIconView!!.setImageResource(currentHourData.blackIcon)
                // The shake animation is attached to the icon so it moves while the alarm rings.
                val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                alarmIconView!!.animation = animation

                findViewById<TextView>(R.id.alarm_text).text = (alarm?.alarmWindowText ?: "")
                findViewById<TextView>(R.id.hour_planet_text).text = currentHourData.hourPlanet
                findViewById<TextView>(R.id.time_period_text).text = currentHourData.timePeriod
                findViewById<TextView>(R.id.hour_description_text).text = currentHourData.hourDescription

                val telephoneManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                logCrash("$alarmTag: starting alarm 1")
                // Pausing on an incoming call and restarting on idle keeps the ringtone from
                // playing over a call. It relies on mediaPlayer still holding a started or paused
                // player.
                // From Android 12 listening to the call state needs READ_PHONE_STATE granted at run
                // time (the app never asks for it); without it listen throws and nothing rings.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) telephoneManager.listen(object : PhoneStateListener() {
                    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                        when (state) {
                            TelephonyManager.CALL_STATE_IDLE -> {
                                logCrash("$alarmTag: Call State Idle")
                                try {
                                    mediaPlayer?.start()
                                } catch (e: IllegalStateException) {
                                    e.printStackTrace()
                                }
                            }
                            TelephonyManager.CALL_STATE_RINGING -> {
                                logCrash("$alarmTag: Incoming call: $incomingNumber")
                                try {
                                    mediaPlayer?.pause()
                                } catch (e: IllegalStateException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        super.onCallStateChanged(state, incomingNumber)
                    }
                }.also { callListener = it }, PhoneStateListener.LISTEN_CALL_STATE)

                // The sound starts only after the call listener is registered, so a call arriving
                // during playback pauses it.
                startAlarmSound()

                postDelayedMinutes {
                    dismissAlarm()
                }
                // The change is only made in memory here; dismissAlarm later passes this same
                // object to viewModel.insertAlarm.
                if (alarm!!.type == AlarmConfig.Kind.NOTIFICATION.ordinal) {
                    alarm!!.enabled = false
                }
            }
        }
    }

    /**
     * The start screen opens at once, but this activity stays until alarmWaitToGoHome seconds
     * pass.
     */
    private fun launchStartActivityAndFinish() {
        startActivity(StartActivity.newIntent(this))
        postDelayedSeconds {
            finish()
        }
    }

    /**
     * Each call creates a new player. Vibration and ringtone exclude each other: a vibrating alarm
     * only vibrates, and the ringtone plays only when vibrate is false and ringtoneUri is not
     * empty. A null vibrate flag throws at the !!.
     */
    private fun startAlarmSound() {
        logCrash("$alarmTag: starting alarm 2")
        mediaPlayer = MediaPlayer()
        if (alarm!!.vibrate!!) {
            // Start the vibration immediately
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // create the pattern for the vibration
            val vibratePattern = longArrayOf(1000, 200, 200, 200)
            // Check the version's API to run the deprecated or new vibrator function
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createWaveform(vibratePattern, 0))
            } else {
                @Suppress("deprecation") vibrator?.vibrate(vibratePattern, 0)
            }
        }

        if (alarm!!.ringtoneUri.isNotEmpty() && !alarm!!.vibrate!! && mediaPlayer != null) {
            try {
                mediaPlayer!!.setVolume(1f, 1f)
                mediaPlayer!!.setDataSource(this, Uri.parse(alarm!!.ringtoneUri))
                // Set as alarm stream type for Lollipop and above devices
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The legacy alarm stream makes the ringtone follow the alarm volume rather
                    // than media volume. The attributes must be set before prepare.
                    mediaPlayer!!.setAudioAttributes(AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_ALARM)
                            .build()
                    )
                } else {
                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_ALARM)
                }
                // Looping keeps the ringtone playing until dismissAlarm or onDestroy stops it.
                mediaPlayer!!.isLooping = true
                mediaPlayer!!.prepare()
                mediaPlayer!!.start()
            } catch (e: Exception) {
                // After a failure the field still points to the released player, which is why the
                // later stop and release calls sit inside try blocks.
                mediaPlayer?.release()
                alarmRinging = false
                e.printStackTrace()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_alarm_alert

    override fun onBackPressed() {
        // the back button is ignored while the alarm is ringing
        if (!alarmRinging) {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // dismiss the alarm when the user clicks on the button
        dismissAlarm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set window flags
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setShowWhenLocked(true)
            this.setTurnScreenOn(true)
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        logCrash("$alarmTag: starting alarm")

        val extras = intent.extras

        // Without an "alarm" extra nothing is queried, so no sound starts and the screen stays
        // open empty.
        if (extras != null && extras.containsKey("alarm")) {
            val alarmId = extras.getInt("alarm")
            // A config whose enabled flag is null counts as disabled and is filtered out,
            // completing the query without a value. The query runs on the IO scheduler and its
            // result is delivered on the main thread. Lookup errors also close the screen.
            disposables.add(
                    alarmDao.findById(alarmId)
                            .filter { it.enabled ?: false }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { config ->
                                        logCrash("$alarmTag: alarm $alarmId retreived")
                                        alarm = config
                                        loadAndStartAlarm()
                                    },
                                    { err ->
                                        logCrash("$alarmTag: error getting alarm $alarmId")
                                        finish()
                                    },
                                    // A disabled alarm closes the screen without ringing.
                                    { finish() }
                            )
            )
        }
    }

    override fun onDestroy() {
        // Disposing first cancels a pending auto-dismiss timer before the player is torn down, so
        // that timer cannot touch a released player.
        disposables.dispose()
        callListener?.let { (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(it, PhoneStateListener.LISTEN_NONE) }
        // stop vibration
        try {
            vibrator?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // stop audio
        try {
            if (alarm != null) {
                // The player is only prepared when vibration is off, so stop is limited to that
                // case. This mirrors the condition in startAlarmSound.
                if (!alarm!!.vibrate!!) {
                    mediaPlayer?.stop()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // startAlarmSound makes a player for a vibrating alarm too, so it is released either way.
            mediaPlayer?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        logCrash("$alarmTag: starting alarm 3")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The flag is set on every resume, so the back button stays blocked from the time the
        // screen shows, even before sound has started.
        alarmRinging = true
        logCrash("$alarmTag: Setting screen name")
        analyticsTracker?.run {
            setScreenName("Screen: $alarmTag")
            send(HitBuilders.ScreenViewBuilder().build())
        }
        analyticsTracker?.apply {
            val eventBuilder = HitBuilders.EventBuilder()
            eventBuilder.setCategory("Action")
            eventBuilder.setAction("Share")
            this.send(eventBuilder.build())
        }
    }

    private fun dismissAlarm() {
        logCrash("$alarmTag: starting alarm 4")
        // A second call, for example from the auto-dismiss timer after the button, finds the flag
        // already false and only opens the start screen again.
        val oldAlarmRinging = alarmRinging
        alarmRinging = false
        // see if the alarm is running
        if (!oldAlarmRinging) {
            launchStartActivityAndFinish()
            return
        }
        // stop vibration
        vibrator?.cancel()
        // stop audio
        try {
            mediaPlayer?.stop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        try {
            mediaPlayer?.let {
                it.release()
                // Clearing the field makes onDestroy skip releasing this player a second time.
                mediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if(alarm != null) {
            if(alarm?.type == AlarmConfig.Kind.NOTIFICATION.ordinal) {
                alarm?.let {
                    // A separate CompositeDisposable is used, so disposing disposables in
                    // onDestroy does not cancel this save of the disabled notification alarm.
                    CompositeDisposable().add(
                            viewModel.insertAlarm(it)
                                    .subscribe(
                                            { _ -> },
                                            { _ -> logCrash("$alarmTag: error deleting alarm") }
                                    )
                    )
                }
            }
        }
        // The start screen is launched before the wake locks are released, while the device is
        // still kept awake.
        launchStartActivityAndFinish()
        // Locks are released only when loadAndStartAlarm found them held.
        if (wakeLocksHeld) {
            WakeLockManager.releaseLocks()
        }
    }
}
