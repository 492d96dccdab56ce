/*
 * Provides the screen for editing one alarm's settings and saving it. loadAlarm either takes the
 * first emission of the DAO's observed row for the id in the extras or starts from a default
 * AlarmConfig; only after that does initViews build the preference list. A click on a row is
 * dispatched on the preference type: a toggle, a text dialog, a single-choice list, a weekday
 * multi-choice list or a time picker. Each choice writes straight into the shared alarm and
 * refreshes the adapter. The save button inserts or updates the alarm on an IO thread and then
 * refreshes the scheduled alarms.
 */
package com.sollelix.astro.activities

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Vibrator
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.sollelix.astro.R
import com.sollelix.astro.adapters.AlarmPreferenceListAdapter
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.alarm.AlarmDao
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.job_scheduler.AlarmScheduler
import com.sollelix.astro.utils.AlarmPreference
import com.sollelix.astro.utils.AlarmPreference.PreferenceKey
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.InterstitialHelper
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.logCrash

import java.util.Calendar

import javax.inject.Inject

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Holds the state shared by the click handlers: alarm, the clicked preference, the current dialog
 * builder, and the tone preview player with its timer.
 */
class AlarmPreferencesActivity : BaseActivity() {
    /**
     * Assigned by loadAlarm before initViews runs; the save handler checks isInitialized because
     * the DAO row may not have arrived yet.
     */
    internal lateinit var alarm: AlarmConfig
    private var player: MediaPlayer? = null
    /**
     * Each assignment also installs the adapter on the preference ListView, so the list always
     * shows the adapter last assigned.
     */
    var adapter: ListAdapter? = null
        set(listAdapter) {
            field = listAdapter
            val listview = findViewById<ListView>(R.id.preference_list)
            listview.adapter = listAdapter
        }
    /**
     * Kept from the intent so initViews can look for a serialized adapter after the alarm has been
     * loaded.
     */
    private var extras: Bundle? = null
    /**
     * At most one preview timer is kept; a new tone preview cancels the previous timer before
     * starting its own.
     */
    private var countDownTimer: CountDownTimer? = null
    private var tracker: Tracker? = null
    /**
     * Replaced by buildTitleDialog on each STRING, LIST or MULTIPLE_LIST click and shown at the
     * end of the click handler.
     */
    private var dialogBuilder: AlertDialog.Builder? = null
    /**
     * The row last clicked; dialog callbacks read it when they fire, not when the dialog was
     * built.
     */
    private var currentPreference: AlarmPreference? = null

    @Inject
    internal lateinit var alarmDao: AlarmDao
    override fun getLayoutId(): Int = R.layout.alarm_preferences

    /**
     * Dialog title padding in pixels, from the dp value in resources.
     */
    private val titlePadding: Int
        get() = PlanetaryHours.dpToPx(resources.getInteger(R.integer.dialog_title_padding))

    /**
     * Injection runs during construction, before onCreate, so alarmDao is set by the time
     * loadAlarm queries it.
     */
    init {
        getComponent().inject(this)
    }

    override fun onResume() {
        super.onResume()
        logCrash("$TAG Setting screen name")

        // The screen view and the Share event are sent only when tracker is non-null.
        tracker?.run {
            setScreenName("Screen: $TAG")
            send(HitBuilders.ScreenViewBuilder().build())
            val event = HitBuilders.EventBuilder()
            event.setCategory("Action")
            event.setAction("Share")
            send(event.build())
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // The tone preview player is released whenever the screen leaves the foreground; the
            // next preview makes a new one.
            player?.release()
            player = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBar = actionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Stored before loadAlarm because initViews, which may run later from the DAO observer,
        // reads the field again.
        extras = intent.extras

        // Must come before any list interaction: initViews, which wires the list, is only called
        // from here.
        loadAlarm(extras)

        val saveTextView = findViewById<TextView>(R.id.save_button)

        saveTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Nothing to save until the edited alarm has been loaded.
                if (!::alarm.isInitialized) return
                // alarm.id alone decides between inserting a new row and updating an existing
                // one.
                if (alarm.id < 1) {
                    insertAlarm()
                } else {
                    updateAlarm()
                }
                // The result is set as soon as the write is started, not after it completes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * A successful insert or update triggers a refresh of the scheduled alarms.
     */
    private object AlarmCreatedConsumer : Consumer<Unit> {
        override fun accept(result: Unit) {
            logCrash(TAG + ": alarm created and inserted")
            val scheduler = AlarmScheduler()
            scheduler.refreshAlarms()
        }
    }

    /**
     * An insert failure is only printed, so no refresh of the scheduled alarms happens.
     */
    private object AlarmErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            error.printStackTrace()
        }
    }

    /**
     * The callable returns Unit, matching the Consumer<Unit> success handler, which then runs on
     * the main thread.
     */
    private fun insertAlarm() {
        // The DAO call runs inside the subscription, which is left to complete after the screen
        // has finished.
        Single.fromCallable {
            alarmDao.insert(alarm)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AlarmCreatedConsumer, AlarmErrorConsumer)
    }

    private object AlarmUpdatedConsumer : Consumer<Unit> {
        override fun accept(result: Unit) {
            AlarmScheduler().refreshAlarms()
        }
    }

    private object AlarmUpdateErrorConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {}
    }

    private fun updateAlarm() {
        // A failed update is ignored.
        Single.fromCallable {
            alarmDao.update(alarm)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(AlarmUpdatedConsumer, AlarmUpdateErrorConsumer)
    }

    /**
     * Runs once the alarm is known, because the default adapter is built from it and the click
     * handlers write to it.
     */
    private fun initViews() {
        val interstitialHelper = InterstitialHelper(this)
        interstitialHelper.showInterstitial(getString(R.string.banner_ad_unit_id_alarm_prefs_interstitial), null)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // The translucent status bar flag is only available from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            }
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }

        // A serialized AlarmPreferenceListAdapter in extras under "adapter" takes precedence over
        // one built from the loaded alarm.
        if (extras != null && extras!!.containsKey("adapter")) {
            this.adapter = extras!!.getSerializable("adapter") as AlarmPreferenceListAdapter
        } else {
            this.adapter = AlarmPreferenceListAdapter(this, alarm)
        }

        val listview = findViewById<ListView>(R.id.preference_list)
        listview.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The cast holds because both branches of initViews assign an
                // AlarmPreferenceListAdapter.
                val listAdapter = adapter as AlarmPreferenceListAdapter

                currentPreference = listAdapter.getItem(position) as AlarmPreference
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)

                // BOOLEAN and TIME handle their own UI and return. STRING, LIST and MULTIPLE_LIST
                // only configure dialogBuilder and fall through to the show call at the end. Any
                // other type returns without a dialog.
                when (currentPreference!!.type) {
                    AlarmPreference.PreferenceType.BOOLEAN -> {
                        val checkedTextView = view as CheckedTextView
                        // The row's checked state is flipped first, and the new value then goes to
                        // the alarm field and to the preference.
                        val checked = !checkedTextView.isChecked
                        checkedTextView.isChecked = checked
                        when (currentPreference!!.key) {
                            PreferenceKey.ALARM_ACTIVE -> {
                                alarm.enabled = checked
                            }
                            PreferenceKey.ALARM_VIBRATE -> {
                                alarm.vibrate = checked
                                if (checked) {
                                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                                    // Turning vibration on plays a one-second sample vibration;
                                    // turning it off does nothing extra.
                                    vibrator.vibrate(1000L)
                                }
                            }
                            else -> {
                            }
                        }
                        currentPreference!!.value = checked
                        return
                    }

                    // The text field starts with the preference's current value, which must be
                    // non-null here. OK copies the text into the preference, but only ALARM_NAME
                    // also writes it into the alarm.
                    AlarmPreference.PreferenceType.STRING -> {
                        buildTitleDialog()
                        val input = EditText(this@AlarmPreferencesActivity)
                        input.setText(currentPreference!!.value!!.toString())
                        dialogBuilder!!.setView(input)
                        dialogBuilder!!.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                currentPreference!!.value = input.text.toString()
                                if (currentPreference!!.key == PreferenceKey.ALARM_NAME) {
                                    alarm.alarmWindowText = currentPreference!!.value!!.toString()
                                }
                                listAdapter.updateAlarm(alarm)
                                listAdapter.notifyDataSetChanged()
                            }
                        })
                    }

                    // The picked index which is used directly as an enum index, so the options
                    // must be listed in the same order as the matching AlarmConfig enum. For
                    // example, picking the third difficulty entry (which = 2) stores
                    // Difficulty.values()[2].
                    AlarmPreference.PreferenceType.LIST -> {

                        val options = currentPreference!!.options
                        val entryList = arrayOfNulls<CharSequence>(options!!.size)
                        buildTitleDialog()
                        // The option labels are copied into a CharSequence array for setItems.
                        System.arraycopy(options, 0, entryList, 0, entryList.size)
                        dialogBuilder!!.setItems(entryList, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                when (currentPreference!!.key) {
                                    PreferenceKey.ALARM_DIFFICULTY -> {
                                        alarm.difficulty = AlarmConfig.Difficulty.values()[which]
                                    }

                                    PreferenceKey.ALARM_NOTIFY_BEFORE -> {
                                        // Offset is stored as the enum constant's string form, not
                                        // its index.
                                        alarm.offset = AlarmConfig.Offset.values()[which].toString()
                                    }
                                    PreferenceKey.ALARM_HOUR_MASTER -> {
                                        // Interval and period each store both the enum value,
                                        // through its setter, and the raw index.
                                        alarm.setIntervalValue(AlarmConfig.Interval.values()[which])
                                        alarm.interval = which
                                    }
                                    PreferenceKey.ALARM_DAY_MASTER -> {
                                        alarm.setPeriodValue(AlarmConfig.Period.values()[which])
                                        alarm.period = which
                                    }

                                    PreferenceKey.ALARM_EVERY -> {
                                        val occurrence = AlarmConfig.Occurrence.values()[which]
                                        // Both branches set period to DAY and scope to ALL. Only
                                        // dayNightEnabled differs: the first option (index 0) clears
                                        // it and any other option sets it.
                                        if (which > 0) {
                                            alarm.period = AlarmConfig.Period.DAY.ordinal
                                            alarm.scope = AlarmConfig.Scope.ALL.ordinal
                                            // dayNightEnabled lives in the companion object, so it is
                                            // shared by every instance of this screen.
                                            dayNightEnabled = true
                                        } else {
                                            alarm.period = AlarmConfig.Period.DAY.ordinal
                                            alarm.scope = AlarmConfig.Scope.ALL.ordinal
                                            dayNightEnabled = false
                                        }

                                        alarm.occurrence = occurrence.ordinal
                                    }

                                    // Scope is the raw option index, which ALARM_EVERY resets to
                                    // Scope.ALL.ordinal.
                                    PreferenceKey.ALARM_DAY_NIGHT -> {
                                        alarm.scope = which
                                    }

                                    PreferenceKey.ALARM_TONE -> {
                                        // Tone URIs come from the adapter in the same order as the
                                        // displayed options.
                                        alarm.ringtoneUri = listAdapter.getTones()[which]!!
                                        // preview the chosen tone for three seconds
                                        if (alarm.ringtoneUri != null) {
                                            // The player is reused between previews: a playing
                                            // tone is stopped, then reset to the idle state so
                                            // setDataSource can be called again.
                                            if (player == null) {
                                                player = MediaPlayer()
                                            } else {
                                                if (player!!.isPlaying) {
                                                    player!!.stop()
                                                }
                                                player!!.reset()
                                            }
                                            try {
                                                // Previews play at 20% volume on the alarm stream,
                                                // once, with no looping.
                                                player!!.setVolume(.2f, .2f)
                                                player!!.setDataSource(this@AlarmPreferencesActivity,
                                                        Uri.parse(alarm.ringtoneUri))
                                                player!!.setAudioStreamType(AudioManager.STREAM_ALARM)
                                                player!!.isLooping = false
                                                // prepare() is synchronous, so start() runs only
                                                // after the source is ready; any failure falls to
                                                // the catch below.
                                                player!!.prepare()
                                                player!!.start()
                                                if (countDownTimer != null) {
                                                    countDownTimer!!.cancel()
                                                }
                                                // With interval and duration both 3000 ms, the timer
                                                // only fires onFinish, three seconds after start(),
                                                // and stops the preview if it is still playing.
                                                countDownTimer = object : CountDownTimer(3000, 3000) {

                                                    override fun onFinish() {
                                                        try {
                                                            if (player!!.isPlaying) {
                                                                player!!.stop()
                                                            }
                                                        } catch (e1: Exception) {
                                                            e1.printStackTrace()
                                                        }

                                                    }

                                                    override fun onTick(millisUntilFinished: Long) {

                                                    }
                                                }
                                                countDownTimer!!.start()
                                            } catch (e: Exception) {
                                                // On a failure the preview is stopped if it had
                                                // started; a failure while stopping is swallowed.
                                                try {
                                                    if (player!!.isPlaying) {
                                                        player!!.stop()
                                                    }
                                                } catch (e2: Exception) {
                                                    e.printStackTrace()

                                                }

                                            }

                                        }
                                    }

                                    else -> {
                                    }
                                }
                                // Every list choice, including the tone, ends by pushing the alarm
                                // into the adapter and redrawing the rows.
                                listAdapter.updateAlarm(alarm)
                                listAdapter.notifyDataSetChanged()
                            }
                        })
                    }

                    // Each checkbox index is a Weekday ordinal, so the day options must follow
                    // Weekday order.
                    AlarmPreference.PreferenceType.MULTIPLE_LIST -> {
                        buildTitleDialog()
                        val entries = currentPreference!!.options
                        val entryList = arrayOfNulls<CharSequence>(entries!!.size)
                        System.arraycopy(entries, 0, entryList, 0, entryList.size)
                        val checkedArray = BooleanArray(entries.size)
                        // Pre-checks the days the alarm already has, for example Monday and Friday
                        // at their Weekday ordinals.
                        for (day in alarm.days) {
                            checkedArray[day.ordinal] = true
                        }
                        // Each tick changes alarm.days at once, with no confirm button.
                        dialogBuilder!!.setMultiChoiceItems(entryList, checkedArray, object : DialogInterface.OnMultiChoiceClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
                                val day = AlarmConfig.Weekday.values()[which]

                                if (isChecked) {
                                    alarm.addDay(day)
                                } else if (alarm.days.size > 1) {
                                    alarm.removeDay(day)
                                } else {
                                    // keep at least one day selected
                                    (dialog as AlertDialog).listView.setItemChecked(which, true)
                                }
                            }
                        })
                        // The dialog sets no buttons, so closing it means cancelling, and only
                        // then is the list refreshed.
                        dialogBuilder!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
                            override fun onCancel(dialog: DialogInterface) {
                                listAdapter.updateAlarm(alarm)
                                listAdapter.notifyDataSetChanged()
                            }
                        })
                    }

                    AlarmPreference.PreferenceType.TIME -> {
                        // The new time is today's calendar with the chosen hour and minute and
                        // seconds cleared. Picking 7:30 gives today at 07:30:00.
                        val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                            val calendar = DateTimeUtils.getCurrentCalendar()
                            calendar.set(Calendar.HOUR_OF_DAY, hour)
                            calendar.set(Calendar.MINUTE, minute)
                            calendar.set(Calendar.SECOND, 0)

                            alarm.time = calendar

                            listAdapter.updateAlarm(alarm)
                            listAdapter.notifyDataSetChanged()
                        }
                        // The picker opens at the stored time, in 24-hour mode.
                        val timePickerDialog = TimePickerDialog(this@AlarmPreferencesActivity, timeSetListener, alarm.time.get(Calendar.HOUR_OF_DAY), alarm.time.get
                        (Calendar.MINUTE), true)

                        // The time picker gets its own title view, using the normal typeface and
                        // no size change, unlike the bold 18sp title built by buildTitleDialog.
                        val textView = TextView(this@AlarmPreferencesActivity)
                        textView.text = currentPreference!!.title
                        textView.setTextColor(Color.BLACK)
                        textView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding)
                        textView.typeface = Typeface.create(getString(R.string.main_font), Typeface.NORMAL)
                        timePickerDialog.setCustomTitle(textView)
                        timePickerDialog.show()
                        return
                    }

                    else -> return
                }
                // Reached only by STRING, LIST and MULTIPLE_LIST, after each has configured a new
                // builder.
                dialogBuilder!!.show()
            }
        })
    }

    // new dialog builder titled with the selected preference
    private fun buildTitleDialog() {
        // A fresh builder on each call keeps the items, buttons and listeners of an earlier click
        // off the new dialog.
        dialogBuilder = AlertDialog.Builder(this)
        val textView = TextView(this)
        textView.text = currentPreference!!.title
        textView.setTextColor(Color.BLACK)
        textView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding)
        textView.textSize = 18f
        textView.typeface = Typeface.create(getString(R.string.main_font), Typeface.BOLD)
        dialogBuilder!!.setCustomTitle(textView)
    }

    /**
     * The id comes from extras as an Int under "alarm"; the observer is bound to this activity's
     * lifecycle.
     */
    private fun loadAlarm(extras: Bundle?) {
        if (extras != null && extras.containsKey("alarm")) {
            // Only the first emission is taken, so later writes to the table neither reset the
            // edits in progress nor ask for another interstitial.
            alarmDao.observeById(extras.getInt("alarm")).observe(this) { alarm ->
                if (this@AlarmPreferencesActivity::alarm.isInitialized) return@observe
                // Set before initViews, because the default adapter and every click handler read
                // the field.
                this@AlarmPreferencesActivity.alarm = alarm
                initViews()
            }
        } else {
            // Without an id in extras, a default AlarmConfig is edited. Saving it then goes
            // through the id check in the save click handler.
            alarm = AlarmConfig()
            initViews()
        }
    }

    companion object {

        /**
         * Used as the log prefix and in the analytics screen name.
         */
        val TAG = AlarmPreferencesActivity::class.java.simpleName

        /**
         * Starts true and is changed only by the ALARM_EVERY choice; other code reads it through
         * isDayNightEnabled.
         */
        var dayNightEnabled: Boolean = true

        fun isDayNightEnabled(): Boolean = dayNightEnabled
    }
}
