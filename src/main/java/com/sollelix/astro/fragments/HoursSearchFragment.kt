/*
 * Shows one selected planetary hour (date, time range, planet of the hour and of the day,
 * keywords) and lets the user move it by vertical swipes on the date and hour labels or with the
 * two week-shift buttons, search a date range for hours of chosen planets, and set up or list
 * notifications for the selected hour. The selected day lives in CalendarHolder and the 0-based
 * hour in the field hour, while getAstroClock() fetches and holds the hour lists the labels read.
 * onResume fills the screen and attaches every listener through loadSavedState, but only when
 * CachedSunRiseSetPref holds a non-empty value. Views are reached through a per-fragment cache
 * that onDestroyView clears, and Rx subscriptions go into disposables, created in onAttach and
 * disposed in onDestroy.
 */
package com.sollelix.astro.fragments

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.jaredrummler.android.widget.AnimatedSvgView
import com.sollelix.astro.AdAware
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.adapters.HoursAdapter
import com.sollelix.astro.adapters.NotificationsAdapter
import com.sollelix.astro.calendardaterangepicker.customviews.listeners.CalendarRangeListener
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.alarm.AlarmDao
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.dialogs.CalendarDialog
import com.sollelix.astro.fragments.alarm.AlarmViewModel
import com.sollelix.astro.job_scheduler.AlarmScheduler
import com.sollelix.astro.utils.PlanetaryHours.EventKeys
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.getStringResource
import com.sollelix.astro.utils.lazyNone
import com.sollelix.astro.utils.showToast
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref.Companion as CachedSunRiseSetPref
import com.sollelix.astro.utils.prefs.CurrentHourPref.Companion as CurrentHourPref
import com.sollelix.astro.utils.prefs.HoursSearchEndPref.Companion as HoursSearchEndPref
import com.sollelix.astro.utils.prefs.HoursSearchStartPref.Companion as HoursSearchStartPref
import com.sollelix.astro.utils.prefs.TempCurrentDatePref.Companion as TempCurrentDatePref
import com.sollelix.astro.utils.prefs.TempCurrentHourPref.Companion as TempCurrentHourPref
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The field hour is 0-based within the selected day, but loadHoursForDay and
 * updateHourLabelsFromCalendar take a 1-based position, so callers pass hour + 1.
 */
class HoursSearchFragment : BaseFragment(), AdAware {
    /**
     * Created on first use and scoped to this fragment; it serves the notification list and alarm
     * inserts and deletes.
     */
    private val alarmViewModel by lazyNone { ViewModelProviders.of(this).get(AlarmViewModel::class.java) }

    /**
     * Seven slots, one per planet checkbox, each holding the planet's display name when checked or
     * "" when not. onResume resets it to seven nulls, and readCheckedPlanets must fill it before
     * showPeriodHoursDialog reads it with !!.
     */
    private lateinit var checkedValues: Array<String?>
    /**
     * When true, loadSavedState keeps the current value of hour instead of taking the clock's
     * current hour. Every navigation path sets it back to false.
     */
    private var hourChanged: Boolean = false
    /**
     * Compared with the weekday name of the selected date in updateSelectedDateView.
     */
    private var lastDate: String? = null
    /**
     * Expected in 0..23 between calls. shiftHour can take it to -1 or 25 for a moment, and
     * nextHour, previousHour and the week-shift callbacks wrap it back.
     */
    private var hour: Int = 0
    /**
     * lateinit because it is created in onAttach; any use before attach throws.
     */
    private lateinit var disposables: CompositeDisposable

    lateinit var alarmDao: AlarmDao
    /**
     * Non-null only while the notification list dialog is open. showNotificationDialog refills its
     * adapter instead of opening a second dialog.
     */
    private var notificationsDialog: MaterialDialog? = null
    /**
     * Non-null while the range picker is open, so a second click on a period label opens nothing
     * until onDismiss clears it.
     */
    private var calendarPicker: CalendarDialog? = null
    /**
     * Runnable for the repeating animation of the previous-combination view; startAnimations
     * assigns it and onPause removes it.
     */
    private lateinit var rLeft: Runnable
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the posted
     * runnables run on that thread.
     */
    private val leftHandler = Handler()
    private lateinit var rRight: Runnable
    private val rightHandler = Handler()
    /**
     * The same views that findCachedViewById returns for tv_selected_date and
     * tv_selected_hour_period. The notification dialog reads their texts directly.
     */
    private lateinit var selectedDate: TextView
    private lateinit var selectedHour: TextView

    // Views found through findCachedViewById, keyed by view id
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Injection runs in the constructor, before any lifecycle callback.
        getComponent().inject(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A new container on each attach; onDestroy disposes it.
        disposables = CompositeDisposable()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_search_tab

    override fun getAdUnitStringId(): Int = R.string.banner_ad_unit_id

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedDate = view.findViewById(R.id.tv_selected_date)
        selectedHour = view.findViewById(R.id.tv_selected_hour_period)
    }

    /**
     * Order matters: the animation loops start first and the planet slots are reset, then the
     * labels and listeners are built from the clock's data.
     */
    override fun onResume() {
        super.onResume()
        startAnimations()
        // Seven nulls until the search button calls readCheckedPlanets.
        checkedValues = arrayOfNulls(7)
        applyCheckboxDrawables()
        // Keywords are loaded before loadSavedState writes keyword labels.
        getAstroClock().loadKeywords()
        try {
            // Without cached sunrise and sunset data nothing is loaded and no click or touch
            // listener is attached, so the labels keep their layout text. Any exception thrown
            // while loading is printed and swallowed, which can leave the screen partly set up.
            if (!TextUtils.isEmpty(CachedSunRiseSetPref.getCachedSunRiseSet())) {
                loadSavedState()
            }
        } catch (me: Exception) {
            me.printStackTrace()
        }
    }

    /**
     * Builds the whole screen state. It picks the hour, makes sure a selected day exists, writes
     * the current-hour and temp preferences, fills the labels from today's hours and attaches all
     * listeners. Since setOn…Listener replaces the previous listener, running this on every resume
     * does not stack listeners.
     */
    fun loadSavedState() {
        // A pending hour change keeps the hour; otherwise it is the current hour of today's hours.
        if (!hourChanged) hour = getAstroClock().currentHour
        // On the first run the selected day starts at now and updateSelectedDateView is skipped.
        // Later runs keep the held day and reload its hours and date text.
        val calHolder = CalendarHolder
        if (calHolder.getCalendar() == null) {
            calHolder.setCalendar(DateTimeUtils.getCurrentCalendar())
        } else {
            updateSelectedDateView()
        }

        // CurrentHourPref stores the index of the current hour within hoursNow. The temp prefs
        // store the selected hour and date, which can differ from it.
        val foundIndex = getAstroClock().findCurrentIndex(getAstroClock().hoursNow, true)
        CurrentHourPref.setCurrentHour(foundIndex.toString())
        TempCurrentHourPref.setTempCurrentHour(hour.toString())
        TempCurrentDatePref.setTempCurrentDate(DateTimeUtils.formatDate(Date(calHolder.getCalendar()!!.timeInMillis)))
        // Labels come from today's hour list, whatever day the date view was just set to.
        updateHourLabels(EventKeys.getToday())
        updateDateLabels()
        setupHourClicks()
        setupTouchListeners()
        setupDateButtons()
        setupNotificationButtons()
        // Cleared after use so the next resume takes the clock's current hour again.
        hourChanged = false
    }

    /**
     * Syncs the clock's weekday to the held day, writes the day into the date label and then
     * reloads that day's hours at the selected position.
     */
    private fun updateSelectedDateView() {
        getAstroClock().syncWeekDay(CalendarHolder.getCalendar()!!)
        val cal = DateTimeUtils.getCurrentCalendar()
        cal.time = Date(CalendarHolder.getCalendar()!!.timeInMillis)
        if (hourChanged && lastDate == SimpleDateFormat("EEEE", Locale.getDefault()).format(cal.time)) {
            cal.add(Calendar.DATE, -1)
        }
        val str = DateTimeUtils.formatDate(Date(CalendarHolder.getCalendar()!!.timeInMillis))
        (findCachedViewById(R.id.tv_selected_date) as TextView).text = str
        // A clone is passed because shiftDay changes the held calendar in place, and a later swipe
        // must not change the day a pending load looks for. hour + 1 turns the 0-based hour into
        // the 1-based position counted in loadHoursForDay, so hour 0 selects the first hour of
        // that date.
        loadHoursForDay(CalendarHolder.getCalendar()!!.clone() as Calendar, hour + 1)
    }

    /**
     * The first fetch has an empty callback. The check below runs after a hop through the io
     * scheduler to the main thread, not after that fetch completes. When the list is still empty,
     * it fetches again and re-enters this method from that fetch's callback.
     */
    private fun loadHoursForDay(calendar: Calendar, hour: Int) {
        getAstroClock().fetchHours(calendar, EventKeys.getSideralDate()) {}
        disposables.add(Observable.just(Unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (getAstroClock().getAllHours().isNotEmpty()) {
                        val selected = getAstroClock().formatDateOf(calendar.timeInMillis)
                        selected.let {
                            val hours = getAstroClock().getAllHours()
                            var found = false
                            var c = 1
                            for (i in hours.indices) {
                                val planetHour = hours[i]
                                // A range ends at the next entry's start. At index 24 the entry
                                // itself is used as the end.
                                val nextPlanetHour = hours[if (i == 24) i else i + 1]
                                // c counts only the hours whose date matches the selected
                                // date, so hour is a 1-based position within that day, not an
                                // index into the whole list.
                                if (planetHour.getSideralDate() == it) {
                                    // For example, hour = 3 skips the first two entries of the
                                    // selected date (c = 1, 2) and shows the third one's start up
                                    // to the following entry's start.
                                    if (c == hour) {
                                        (findCachedViewById(R.id.tv_selected_hour_period) as TextView).text =
                                                (DateTimeUtils.formatTimeAlt(planetHour.getPeriodStartTimestamp().toLong()) + " - " +
                                                        DateTimeUtils.formatTimeAlt(nextPlanetHour.getPeriodStartTimestamp().toLong()))
                                        found = true
                                        break
                                    }
                                    c++
                                }
                            }
                            // When no hour of that date is loaded (another day's hours replaced
                            // them), they are fetched again with this method as the callback; a
                            // position that day does not have is not looked for again.
                            if (!found && c == 1) {
                                getAstroClock().fetchHours(calendar, EventKeys.getSideralDate()) { loadHoursForDay(calendar, hour) }
                            }
                        }
                    } else {
                        getAstroClock().fetchHours(calendar, EventKeys.getSideralDate()) { loadHoursForDay(calendar, hour) }
                    }
                    // Runs whether or not a matching hour was found, including while a refetch is
                    // still pending. The labels below then read whatever the clock currently
                    // holds.
                    updateHourLabelsFromCalendar(calendar, hour)
                }, { error -> error.printStackTrace() })
        )
    }

    /**
     * hour is 1-based here, so keyword and planet lookups use hour - 1 while getWeekdayName takes
     * hour as given. The app calendar is parsed from the date and period label texts, so it
     * reflects whatever those labels show at this moment.
     */
    private fun updateHourLabelsFromCalendar(calendar: Calendar, hour: Int) {
        (findCachedViewById(R.id.tv_key_words) as TextView).text = getAstroClock().getKeywordOfDay(hour - 1)
        (findCachedViewById(R.id.master_of_the_day) as TextView).text = getAstroClock().getWeekdayName(hour, EventKeys.getCombination())
        (findCachedViewById(R.id.master_of_the_hour) as TextView).text = getAstroClock().getPlanetAt(hour - 1)
        AstroApp.setCalendar(getAstroClock().parseStartTime(
                (findCachedViewById(R.id.tv_selected_date) as TextView).text.toString(),
                (findCachedViewById(R.id.tv_selected_hour_period) as TextView).text.toString()
        ))
    }

    /**
     * Calendar.add rolls over month and year ends (31 January + 1 gives 1 February). The held
     * calendar must already be set, which loadSavedState guarantees.
     */
    private fun shiftDay(forward: Boolean) {
        val calHolder = CalendarHolder
        val cal = calHolder.getCalendar()!!
        cal.add(Calendar.DATE, if (forward) 1 else -1)
        calHolder.setCalendar(cal)
    }

    /**
     * Moves hour by one without wrapping, so it can reach 25 or -1. For example, 23 forward gives
     * 24, and nextHour then moves to the next day and wraps it to 0.
     */
    private fun shiftHour(forward: Boolean) {
        if (forward && hour <= 24) hour++
        if (!forward && hour >= 0) hour--
        hourChanged = false
    }

    /**
     * The filter later matches with contains on display strings, so an hour passes only when
     * getHourPlanet returns exactly one of these string resources.
     */
    private fun readCheckedPlanets() {
        checkedValues[0] = if ((findCachedViewById(R.id.cb_moon) as CheckBox).isChecked) getString(R.string.moon) else ""
        checkedValues[1] = if ((findCachedViewById(R.id.cb_mars) as CheckBox).isChecked) getString(R.string.mars) else ""
        checkedValues[2] = if ((findCachedViewById(R.id.cb_mercury) as CheckBox).isChecked) getString(R.string.mercury) else ""
        checkedValues[3] = if ((findCachedViewById(R.id.cb_jupiter) as CheckBox).isChecked) getString(R.string.jupiter) else ""
        checkedValues[4] = if ((findCachedViewById(R.id.cb_venus) as CheckBox).isChecked) getString(R.string.venus) else ""
        checkedValues[5] = if ((findCachedViewById(R.id.cb_saturn) as CheckBox).isChecked) getString(R.string.saturn) else ""
        checkedValues[6] = if ((findCachedViewById(R.id.cb_sun) as CheckBox).isChecked) getString(R.string.sun) else ""
    }

    /**
     * The dialog is built once per opening. A delete rereads the whole list and routes it through
     * handleNotifications, which refreshes this adapter or dismisses the dialog when the last item
     * is gone.
     */
    private fun showNotificationDialog(planetHours: List<AlarmConfig>) {
        if (notificationsDialog == null) {
            notificationsDialog = MaterialDialog(requireContext())
            notificationsDialog?.apply {
                show()
                title(R.string.list_of_notifications)
                val adapter = NotificationsAdapter()
                adapter.setItems(planetHours)
                adapter.setOnDeleteClick {
                    alarmViewModel.deleteAlarm(it).subscribe({
                        observeNotificationList { handleNotifications(it) }
                    }, {})
                }
                customListAdapter(adapter)
                negativeButton { }
                // Clearing the field on dismissal makes the next call build a new dialog instead
                // of refilling a closed one.
                setOnDismissListener { notificationsDialog = null }
            }
        } else {
            (notificationsDialog?.getListAdapter() as? NotificationsAdapter)?.apply {
                setItems(planetHours)
            }
        }
    }

    /**
     * An empty list closes any open list dialog and shows a toast instead of an empty dialog.
     */
    private fun handleNotifications(planetHours: List<AlarmConfig>) {
        if (planetHours.isEmpty()) {
            notificationsDialog?.dismiss()
            showToast(getStringResource(R.string.no_notifications))
        } else {
            showNotificationDialog(planetHours)
        }
    }

    /**
     * Reads the current notifications once and rejects a new one whose time equals an existing one
     * to the millisecond. Otherwise it stores a NOTIFICATION alarm with the offset in minutes, as
     * a string, and the current 0-based hour.
     */
    private fun addNotification(alarmTime: Calendar, offsetMinutes: Int) {
        observeNotificationList { alarms ->
            if (alarms.any { Date(it.getTime().timeInMillis) == Date(alarmTime.timeInMillis) }) {
                showToast(getStringResource(R.string.already_have_notification) + Date(alarmTime.timeInMillis))
            } else {
                val alarm = AlarmConfig().apply {
                    setTime(alarmTime)
                    setType(AlarmConfig.Kind.NOTIFICATION.ordinal)
                    setOffset(offsetMinutes.toString())
                    setNotificationHour(hour)
                }

                alarmViewModel.insertAlarm(alarm)
                        .doOnSuccess { AlarmScheduler().refreshAlarms() }
                        .subscribe({
                            showToast(getStringResource(R.string.notification_setup_at) + Date(alarm.getTime().timeInMillis))
                        }, {})
            }
        }
    }

    /**
     * Nullable casts skip any checkbox the current layout lacks or that cannot be found without a
     * view.
     */
    private fun applyCheckboxDrawables() {
        (findCachedViewById(R.id.cb_moon) as CheckBox?)?.buttonDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_moon_chk, null)
        (findCachedViewById(R.id.cb_mars) as CheckBox?)?.buttonDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_mars_chk, null)
        (findCachedViewById(R.id.cb_mercury) as CheckBox?)?.buttonDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_mercury_chk, null)
        (findCachedViewById(R.id.cb_jupiter) as CheckBox?)?.buttonDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_jupiter_chk, null)
        (findCachedViewById(R.id.cb_venus) as CheckBox?)?.buttonDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_venus_chk, null)
        (findCachedViewById(R.id.cb_saturn) as CheckBox?)?.buttonDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_saturn_chk, null)
        (findCachedViewById(R.id.cb_sun) as CheckBox?)?.buttonDrawable =
                VectorDrawableCompat.create(resources, R.drawable.ic_sun_chk, null)
    }

    /**
     * Called from onDestroyView so that views from a destroyed hierarchy are not returned for the
     * next one.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A miss is stored as null and looked up again on the next call, because a null entry counts
     * as not cached. Callers that cast with as TextView throw when the view is missing, while
     * callers using as TextView? skip it.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            // Before the view is created or after it is destroyed this returns null and caches
            // nothing.
            val root = view ?: return null
            cached = root.findViewById<View>(id)
            viewCache!![id] = cached
        }
        return cached
    }

    /**
     * Both combination views get a white trace and start once after 2 s. Each also starts at once
     * and then every 15 s through its self-reposting runnable.
     */
    private fun startAnimations() {
        (findCachedViewById(R.id.tv_prev_combination) as AnimatedSvgView?)?.setTraceColor(Color.WHITE)
        (findCachedViewById(R.id.tv_next_combination) as AnimatedSvgView?)?.setTraceColor(Color.WHITE)
        (findCachedViewById(R.id.tv_prev_combination) as AnimatedSvgView?)?.postDelayed({ (findCachedViewById(R.id.tv_prev_combination) as AnimatedSvgView?)?.start() }, TimeUnit.SECONDS.toMillis(2))
        (findCachedViewById(R.id.tv_next_combination) as AnimatedSvgView?)?.postDelayed({ (findCachedViewById(R.id.tv_next_combination) as AnimatedSvgView?)?.start() }, TimeUnit.SECONDS.toMillis(2))
        // Each runnable reposts itself, so the animation repeats every 15 seconds until onPause
        // removes its callbacks.
        rLeft = Runnable {
            (findCachedViewById(R.id.tv_prev_combination) as AnimatedSvgView?)?.start()
            leftHandler.postDelayed(rLeft, TimeUnit.SECONDS.toMillis(15))
        }

        rRight = Runnable {
            (findCachedViewById(R.id.tv_next_combination) as AnimatedSvgView?)?.start()
            rightHandler.postDelayed(rRight, TimeUnit.SECONDS.toMillis(15))
        }

        leftHandler.removeCallbacks(rLeft)
        rightHandler.removeCallbacks(rRight)
        // A 0 delay runs the first pass on the next handler turn, so the first animation does not
        // wait 15 s.
        leftHandler.postDelayed(rLeft, 0)
        rightHandler.postDelayed(rRight, 0)
    }

    /**
     * A one-shot read: on the first emission every observer this fragment holds on that LiveData
     * is removed, and then the list is handed to the callback. Later changes to the data call
     * nothing.
     */
    private fun observeNotificationList(callback: (List<AlarmConfig>) -> Unit) {
        val notifications = alarmViewModel.getNotifications()
        notifications.observe(this, Observer {
            notifications.removeObservers(this@HoursSearchFragment)
            callback(it)
        })
    }

    /**
     * Both labels use a 100 px threshold, with delta = down - up. A move under 100 px on both axes
     * counts as a tap. On the date label a finger moving up, for example y from 500 to 300 (deltaY
     * = 200), calls nextDay, and moving down calls previousDay. Horizontal-only swipes return
     * false.
     */
    private fun setupTouchListeners() {
        (findCachedViewById(R.id.tv_selected_date) as TextView).setOnTouchListener(object : View.OnTouchListener {
            private val threshold = 100
            private var downX = 0f
            private var downY = 0f
            private var upX = 0f
            private var upY = 0f
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                return when (motionEvent.action) {
                    // Returning true for ACTION_DOWN is what makes Android deliver the matching
                    // ACTION_UP to this listener.
                    MotionEvent.ACTION_DOWN -> {
                        downX = motionEvent.x
                        downY = motionEvent.y
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        upX = motionEvent.x
                        upY = motionEvent.y
                        val deltaX = downX - upX
                        val deltaY = downY - upY
                        if (Math.abs(deltaX) < threshold && Math.abs(deltaY) < threshold) {
                            parseSelectedDate()
                        } else {
                            when {
                                Math.abs(deltaY) > threshold -> {
                                    when {
                                        deltaY < 0 -> { previousDay(); return true }
                                        deltaY > 0 -> { nextDay(); return true }
                                    }
                                }
                            }
                        }
                        false
                    }
                    else -> false
                }
            }
        })
        (findCachedViewById(R.id.tv_selected_hour_period) as TextView).setOnTouchListener(object : View.OnTouchListener {
            private val threshold = 100
            private var downX = 0f
            private var downY = 0f
            private var upX = 0f
            private var upY = 0f
            override fun onTouch(view: View?, motionEvent: MotionEvent): Boolean {
                return when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = motionEvent.x
                        downY = motionEvent.y
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        upX = motionEvent.x
                        upY = motionEvent.y
                        val deltaX = downX - upX
                        val deltaY = downY - upY
                        // A tap fetches the held day's hours and shows all of them in a dialog
                        // from the fetch callback, returning false straight away.
                        if (Math.abs(deltaX) < threshold && Math.abs(deltaY) < threshold) {
                            getAstroClock().syncWeekDay(CalendarHolder.getCalendar()!!)
                            getAstroClock().fetchHours(CalendarHolder.getCalendar()!!, EventKeys.getSideralDate()) {
                                val adapter = HoursAdapter().apply {
                                    setItems(getAstroClock().getAllHours())
                                    setAstroClock(getAstroClock())
                                }
                                // The callback can arrive after the activity is gone, and then no
                                // dialog is shown.
                                activity?.let {
                                    MaterialDialog(it).apply {
                                        title(res = R.string.hours_for_chosen_day)
                                        lifecycleOwner(it)
                                        customListAdapter(adapter)
                                        positiveButton { }
                                        show()
                                    }
                                }
                            }
                            return false
                        }

                        when {
                            // A vertical swipe on the hour label moves one hour: up calls nextHour
                            // and down calls previousHour. Anything else returns false.
                            Math.abs(deltaY) > threshold -> when {
                                deltaY < 0 -> previousHour()
                                deltaY > 0 -> nextHour()
                            }
                            else -> return false
                        }
                        true
                    }
                    else -> false
                }
            }
        })
    }

    /**
     * Each button asks the clock to shift by a week, with 1 for next and 0 for previous. The
     * callback returns the new hour index hh and calendar, which become the held day and the
     * wrapped hour.
     */
    private fun setupHourClicks() {
        (findCachedViewById(R.id.tv_next_combination) as AnimatedSvgView).setOnClickListener { getAstroClock().shiftWeek(CalendarHolder.getCalendar()!!, hour, 1) { hh, cal ->
            getAstroClock().dismissDialog()
            // An index past the day's last hour wraps into 0..23, for the range text and for hour.
            if (hh > 23) hour = hh % 24
            (findCachedViewById(R.id.tv_selected_hour_period) as TextView).text = getAstroClock().formatAlarmRange(hour)
            (findCachedViewById(R.id.tv_selected_date) as TextView?)?.text = DateTimeUtils.formatDate(Date(cal.timeInMillis))
            CalendarHolder.setCalendar(cal)
            // For hh ≥ -24 this lands in 0..23, so 25 becomes 1 and 24 becomes 0. This is the
            // value hour keeps after the callback.
            hour = (hh + 24) % 24
            hourChanged = false
        }
        }
        (findCachedViewById(R.id.tv_prev_combination) as AnimatedSvgView).setOnClickListener { getAstroClock().shiftWeek(CalendarHolder.getCalendar()!!, hour, 0) { hh, cal ->
            getAstroClock().dismissDialog()
            if (hh > 23) hour = hh % 24
            // For example hh = -1 gives (23) % 24 = 23.
            if (hh < 0) hour = (hh + 24) % 24
            (findCachedViewById(R.id.tv_selected_hour_period) as TextView).text = getAstroClock().formatAlarmRange(hour)
            (findCachedViewById(R.id.tv_selected_date) as TextView?)?.text = DateTimeUtils.formatDate(Date(cal.timeInMillis))
            CalendarHolder.setCalendar(cal)
            hour = (hh + 24) % 24
            hourChanged = false
        }
        }
    }

    /**
     * The first button asks for an announce-before offset and builds the alarm time. The second
     * lists existing notifications.
     */
    private fun setupNotificationButtons() {
        (findCachedViewById(R.id.tv_setup_notification) as TextView).setOnClickListener {
            context?.let { ctx ->
                val offsetLabels = AlarmConfig.Offset.values().map { it.toString() }
                MaterialDialog(ctx).apply {
                    title(R.string.announce_before)
                    lifecycleOwner(activity)
                    // With waitForPositiveButton = true, the selection lambda runs only when the
                    // positive button is pressed, with i as the chosen index. Each Offset's
                    // toString must parse as an integer number of minutes.
                    listItemsSingleChoice(items = offsetLabels, waitForPositiveButton = true, selection = { _, i, _ ->
                        val offset = AlarmConfig.Offset.values()[i].toString().toInt()
                        AstroApp.setCalendar(getAstroClock().parseStartTime(selectedDate.text.toString(), selectedHour.text.toString()))
                        val alarmTime = DateTimeUtils.getCurrentCalendar().apply {
                            // The time is taken from the selected hour's start, which is parsed
                            // from the labels just like the app calendar set above. It is then
                            // moved back by the offset, so a 06:40 start with offset 15 gives
                            // 06:25.
                            time = Date(getAstroClock().parseStartTime(
                                    selectedDate.text.toString(),
                                    selectedHour.text.toString()).timeInMillis)
                            set(Calendar.HOUR, 0)
                            set(Calendar.MINUTE, 0)
                            set(Calendar.SECOND, 0)
                            set(Calendar.MILLISECOND, 0)
                            set(Calendar.YEAR, AstroApp.getOrCreateCalendar()!!.get(Calendar.YEAR))
                            set(Calendar.MONTH, AstroApp.getOrCreateCalendar()!!.get(Calendar.MONTH))
                            set(Calendar.DAY_OF_MONTH, AstroApp.getOrCreateCalendar()!!.get(Calendar.DAY_OF_MONTH))
                            set(Calendar.HOUR_OF_DAY, AstroApp.getOrCreateCalendar()!!.get(Calendar.HOUR_OF_DAY))
                            set(Calendar.MINUTE, AstroApp.getOrCreateCalendar()!!.get(Calendar.MINUTE))
                            add(Calendar.MINUTE, -offset)
                        }
                        // A night hour after midnight starts on the day after the shown date.
                        val sunrise = getAstroClock().getAllHours().firstOrNull { it.getSideralDate() == selectedDate.text.toString() }
                        if (sunrise != null && alarmTime.timeInMillis + offset * 60000L < sunrise.getPeriodStartTimestamp().toLong()) {
                            alarmTime.add(Calendar.DAY_OF_MONTH, 1)
                        }
                        if (alarmTime.timeInMillis < DateTimeUtils.getCurrentCalendar().timeInMillis) {
                            showToast(getStringResource(R.string.setup_another_notification))
                        } else {
                            addNotification(alarmTime, offset)
                        }
                    })
                    positiveButton { }
                    negativeButton { }
                    show()
                }
            }
        }

        (findCachedViewById(R.id.tv_notifications_list) as TextView).setOnClickListener {
            // Reads the list once and shows it, or a toast when it is empty.
            observeNotificationList { handleNotifications(it) }
        }
    }

    /**
     * The period labels open the range picker. Search reads the checked planets, parses both
     * labels and moves the end one day past the shown end date (the 10th becomes the 11th) before
     * asking the clock for that period's hours.
     */
    private fun setupDateButtons() {
        (findCachedViewById(R.id.tv_period_start) as TextView?)?.setOnClickListener { showDatePicker(findCachedViewById(R.id.tv_period_start) as TextView) }
        (findCachedViewById(R.id.tv_period_end) as TextView?)?.setOnClickListener { showDatePicker(findCachedViewById(R.id.tv_period_end) as TextView) }
        (findCachedViewById(R.id.tv_times_search) as TextView?)?.setOnClickListener {
            readCheckedPlanets()
            val cal = DateTimeUtils.parseCalendar((findCachedViewById(R.id.tv_period_start) as TextView?)?.text.toString())
            val cal2 = DateTimeUtils.parseCalendar((findCachedViewById(R.id.tv_period_end) as TextView?)?.text.toString())
            cal2.add(Calendar.DATE, 1)
            getAstroClock().shiftWeekNotify(cal, cal2, EventKeys.getPeriod()) {
                // Activity.isDestroyed exists only from API 17, so older devices skip that check
                // and only newer ones require a live activity before showing the dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || activity != null && !requireActivity().isDestroyed) showPeriodHoursDialog()
            }
        }
    }

    /**
     * Called by an upward swipe on the date label; moves the held day forward and reloads that
     * day's hours at the same hour.
     */
    fun nextDay() {
        shiftDay(true)
        updateSelectedDateView()
    }

    fun previousDay() {
        shiftDay(false)
        updateSelectedDateView()
    }

    /**
     * For example, hour 23 becomes 24, the day moves forward and 24 % 24 gives 0. The labels, the
     * temp prefs and the app calendar are all updated from the fetch callback, in that order, so
     * the parse reads the freshly written labels.
     */
    fun nextHour() {
        shiftHour(true)
        if (hour >= 24) {
            shiftDay(true)
        }
        hour %= 24
        hourChanged = false
        getAstroClock().syncWeekDay(CalendarHolder.getCalendar()!!)
        getAstroClock().fetchHours(CalendarHolder.getCalendar()!!, EventKeys.getBirth()) {
            updateHourLabels(EventKeys.getBirth())
            TempCurrentHourPref.setTempCurrentHour(hour.toString())
            TempCurrentDatePref.setTempCurrentDate(DateTimeUtils.formatDate(Date(CalendarHolder.getCalendar()!!.timeInMillis)))
            AstroApp.setCalendar(getAstroClock().parseStartTime(
                    (findCachedViewById(R.id.tv_selected_date) as TextView).text.toString(),
                    (findCachedViewById(R.id.tv_selected_hour_period) as TextView).text.toString()
            ))
        }
    }

    /**
     * For example, hour 0 becomes -1, the day moves back and the loop adds 24 to give 23. Unlike
     * nextHour, the fetch has no callback, the labels are updated straight after the fetch call,
     * and the temp prefs are not written.
     */
    fun previousHour() {
        shiftHour(false)
        if (hour < 0) {
            shiftDay(false)
        }
        while (hour < 0) {
            hour += 24
            hour %= 24
        }
        hourChanged = false
        getAstroClock().syncWeekDay(CalendarHolder.getCalendar()!!)
        getAstroClock().fetchHours(CalendarHolder.getCalendar()!!, EventKeys.getBirth(), null)
        updateHourLabels(EventKeys.getBirth())
        AstroApp.setCalendar(getAstroClock().parseStartTime(
                (findCachedViewById(R.id.tv_selected_date) as TextView).text.toString(),
                (findCachedViewById(R.id.tv_selected_hour_period) as TextView).text.toString()
        ))
    }

    /**
     * Sets the hour as given, without wrapping, and redraws the labels from today's hours.
     */
    fun setHourAndRefresh(h: Int) {
        hour = h
        updateHourLabels(EventKeys.getToday())
    }

    /**
     * hourSearchStart is the text of the clicked label, which is the end label when the picker is
     * opened from tv_period_end. A label that fails to parse is printed and leaves its Date null.
     * When a range pref is still empty, its label must parse, because that Date is read with !!.
     */
    private fun showDatePicker(view: TextView) {
        val cal = Calendar.getInstance()
        val hourSearchStart = view.text.toString()
        val hourSearchEnd = (findCachedViewById(R.id.tv_period_end) as TextView).text.toString()
        var start: Date? = null
        var end: Date? = null
        try {
            start = SimpleDateFormat(DateTimeUtils.getDatePattern(), Locale.getDefault()).parse(hourSearchStart)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        try {
            end = SimpleDateFormat(DateTimeUtils.getDatePattern(), Locale.getDefault()).parse(hourSearchEnd)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (start != null) {
            cal.time = start
        }

        if (HoursSearchStartPref.getHoursSearchStart() == "") {
            HoursSearchStartPref.setHoursSearchStart(start!!.time.toString())
        }

        if (HoursSearchEndPref.getHoursSearchEnd().isEmpty()) {
            HoursSearchEndPref.setHoursSearchEnd(end!!.time.toString())
        }

        context?.let { context ->
            if (calendarPicker == null) {
                // Only one picker exists at a time. A chosen range stores both bounds as
                // epoch-millisecond strings, or the text "null" for a missing bound, and writes
                // them to the labels, where a missing bound shows as epoch 0.
                calendarPicker = CalendarDialog(context, object : CalendarRangeListener {
                    override fun onRangeSelected(from: Calendar?, till: Calendar?) {
                        HoursSearchStartPref.setHoursSearchStart(from?.timeInMillis?.toString() ?: "null")
                        HoursSearchEndPref.setHoursSearchEnd(till?.timeInMillis?.toString() ?: "null")
                        (findCachedViewById(R.id.tv_period_start) as TextView).text = DateTimeUtils.formatDate(Date(from?.timeInMillis ?: 0))
                        (findCachedViewById(R.id.tv_period_end) as TextView).text = DateTimeUtils.formatDate(Date(till?.timeInMillis ?: 0))
                    }

                    override fun onDismiss() {
                        calendarPicker = null
                    }
                })
                calendarPicker?.setCanceledOnTouchOutside(true)
                calendarPicker?.show()
            }
        }
    }

    private fun showPeriodHoursDialog() {
        // Needs at least one checked planet. The list then keeps only period hours whose planet
        // name is one of the checked names.
        val containsSomeValues = checkedValues.any { it!!.isNotEmpty() }
        if (!containsSomeValues) {
            showToast(getString(R.string.pick_planet_filter))
        } else {
            val adapter = HoursAdapter().apply {
                setItems(getAstroClock().getPeriodHours()) { checkedValues.contains(it.getHourPlanet()) }
                setAstroClock(getAstroClock())
            }
            activity?.let {
                MaterialDialog(it).apply {
                    title(res = R.string.hours_for_period)
                    lifecycleOwner(it)
                    customListAdapter(adapter)
                    positiveButton { }
                    show()
                }
            }
        }
    }

    /**
     * With empty prefs the range shows the held day and the day after it. Otherwise each label
     * shows its stored timestamp.
     */
    private fun updateDateLabels() {
        (findCachedViewById(R.id.tv_period_start) as TextView?)?.let {
            it.text = if (HoursSearchStartPref.getHoursSearchStart().isEmpty()) DateTimeUtils.formatDate(Date(CalendarHolder.getCalendar()!!.timeInMillis))
            else DateTimeUtils.formatTimestamp(HoursSearchStartPref.getHoursSearchStart())
        }
        (findCachedViewById(R.id.tv_period_end) as TextView?)?.let {
            it.text = if (HoursSearchEndPref.getHoursSearchEnd().isEmpty()) DateTimeUtils.formatDate(Date(CalendarHolder.getCalendar()!!.timeInMillis + TimeUnit.DAYS.toMillis(1)))
            else DateTimeUtils.formatTimestamp(HoursSearchEndPref.getHoursSearchEnd())
        }
    }

    /**
     * Nothing is drawn while today's list is empty. The range end is the next hour from the same
     * lookup, except for today's period, or when that lookup returns null. In those cases it is
     * the entry after the current one in hoursNow, and null past the end.
     */
    private fun updateHourLabels(period: String) {
        if (getAstroClock().isTodayEmpty()) return

        val currentPlanetaryHourObject = getAstroClock().getCurrentHour(hour, period)
        val nextPlanetaryHourObject = getAstroClock().getCurrentHour(hour + 1, period)
                .takeIf { period != EventKeys.getToday() } ?: getAstroClock().hoursNow.let { it.getOrNull(it.indexOf(currentPlanetaryHourObject) + 1) }

        currentPlanetaryHourObject?.let {
            (findCachedViewById(R.id.master_of_the_hour) as TextView?)?.text = it.getHourPlanet()
            (findCachedViewById(R.id.master_of_the_day) as TextView?)?.text = run {
                val planetsOfWeek = getAstroClock().getPlanetsOfWeek()
                val cal = DateTimeUtils.toCalendar(it.getSideralDate())
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes
                // planetsOfWeek 0..6, starting on Sunday.
                planetsOfWeek[cal.get(Calendar.DAY_OF_WEEK) - 1]
            }
            (findCachedViewById(R.id.tv_selected_date) as TextView?)?.text =
                    DateTimeUtils.formatDate(Date(CalendarHolder.getCalendar()!!.timeInMillis))
            (findCachedViewById(R.id.tv_selected_hour_period) as TextView?)?.text =
                    (DateTimeUtils.formatTimeAlt(it.getPeriodStartTimestamp().toLong()) + " - " +
                            DateTimeUtils.formatTimeAlt(nextPlanetaryHourObject?.getPeriodStartTimestamp()?.toLong() ?: 0))
            (findCachedViewById(R.id.tv_key_words) as TextView?)?.text = it.getHourOrder().toString()
            // Every label refresh resets the search range prefs and labels to now and now + 1 day,
            // replacing any range picked earlier.
            DateTimeUtils.getCurrentCalendar().let { cal ->
                HoursSearchStartPref.setHoursSearchStart(cal.timeInMillis.toString())
                HoursSearchEndPref.setHoursSearchEnd((cal.timeInMillis + TimeUnit.DAYS.toMillis(1)).toString())
                (findCachedViewById(R.id.tv_period_start) as TextView?)?.text = DateTimeUtils.formatDate(Date(cal.timeInMillis))
                (findCachedViewById(R.id.tv_period_end) as TextView?)?.text = DateTimeUtils.formatDate(Date(cal.timeInMillis + TimeUnit.DAYS.toMillis(1)))
            }
        }
    }

    /**
     * Parses the date label with the app's date pattern into a local calendar. A parse failure is
     * printed and leaves cal at the current time.
     */
    private fun parseSelectedDate() {
        val cal = DateTimeUtils.getCurrentCalendar()
        val text = (findCachedViewById(R.id.tv_selected_date) as TextView).text.toString()
        var date: Date? = null
        try {
            date = SimpleDateFormat(DateTimeUtils.getDatePattern(), Locale.getDefault()).parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        date?.apply { cal.time = this }
    }

    // onResume starts the animation loops again.
    override fun onPause() {
        super.onPause()
        // rLeft and rRight are assigned in onResume, which always runs before onPause, so both
        // exist here.
        leftHandler.removeCallbacks(rLeft)
        rightHandler.removeCallbacks(rRight)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The next view hierarchy is then looked up fresh instead of being served from the cache
        // of the old one.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending loadHoursForDay result so its callback cannot touch the
        // views after destruction.
        disposables.dispose()
    }
}
