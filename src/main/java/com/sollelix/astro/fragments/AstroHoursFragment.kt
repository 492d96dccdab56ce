/*
 * Drives a two-page planetary-hours screen: page 0 only inflates the hours tab, while page 1 binds
 * a search tab showing a selected date and hour, the planet getPlanetAt returns for that hour, the
 * clock's firstRotatedPlanet and the day's keywords, all read from the application's
 * PlanetaryHours clock. The selection (currentCalendar, currentHour, nightMode, dayOrNight) lives
 * in the companion, so it is shared by every instance and survives view recreation. Swipes on the
 * date and hour labels, the week arrows and the day and hour helpers change that state, re-query
 * the clock and rewrite the labels. The hour and day moves finish by parsing the freshly written
 * labels into a start time stored with AstroApp.setCalendar. The notification dialog repeats that
 * parse at click time and stores an alarm a chosen number of minutes earlier, and the options menu
 * edits status-bar and date-format settings.
 */
package com.sollelix.astro.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.sollelix.astro.AstroApp
import com.sollelix.astro.R
import com.sollelix.astro.adapters.AlarmListAdapter
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.fragments.alarm.AlarmViewModel
import com.sollelix.astro.job_scheduler.AlarmScheduler
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.NotificationHelper
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.allHours
import com.sollelix.astro.utils.prefs.CurrentHourPref.Companion as CurrentHourPref
import com.sollelix.astro.utils.prefs.HoursSearchEndPref.Companion as HoursSearchEndPref
import com.sollelix.astro.utils.prefs.HoursSearchStartPref.Companion as HoursSearchStartPref
import com.sollelix.astro.utils.prefs.NotificationsInStatusBarPref.Companion as NotificationsInStatusBarPref
import com.sollelix.astro.utils.prefs.TempCurrentDatePref.Companion as TempCurrentDatePref
import com.sollelix.astro.utils.prefs.TempCurrentHourPref.Companion as TempCurrentHourPref
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs

/**
 * The page argument picks the layout, and only page 1 binds the lateinit view fields and
 * checkedValues; any method that touches them must run on a page 1 instance, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class AstroHoursFragment : Fragment() {
    /**
     * Set in onCreate and read in onCreateView: 0 inflates the hours tab, 1 the search tab, and
     * any other value yields no view.
     */
    private var pageNumber = 0
    private lateinit var masterOfTheHourView: TextView
    private lateinit var masterOfTheDayView: TextView
    private lateinit var selectedDateView: TextView
    private lateinit var selectedHourPeriodView: TextView
    private lateinit var keyWordsView: TextView
    /**
     * Public and bound in onCreateView just before startArrowAnimations, which needs both arrows
     * already assigned.
     */
    lateinit var prevCombinationView: ImageView
    lateinit var nextCombinationView: ImageView
    /**
     * Nullable so updatePeriodLabels can check them and do nothing on pages where they are never
     * bound.
     */
    private var periodStartView: TextView? = null
    private var periodEndView: TextView? = null
    private lateinit var timesSearchView: TextView
    private lateinit var setupNotificationView: TextView
    private lateinit var notificationsListView: TextView
    /**
     * Assigned only on page 1 and read with !! in updateCheckedValues, so that method needs page
     * 1.
     */
    private var moonCheckBox: CheckBox? = null
    private var marsCheckBox: CheckBox? = null
    private var mercuryCheckBox: CheckBox? = null
    private var jupiterCheckBox: CheckBox? = null
    private var venusCheckBox: CheckBox? = null
    private var saturnCheckBox: CheckBox? = null
    private var sunCheckBox: CheckBox? = null
    /**
     * Seven slots in fixed planet order (moon, mars, mercury, jupiter, venus, saturn, sun), each
     * holding the planet's localized name when its box is ticked or an empty string when it is
     * not.
     */
    lateinit var checkedValues: Array<String?>
    /**
     * Taken from the application's clock property in onCreateView; every label, search and week
     * shift on this screen goes through it.
     */
    lateinit var astroClock: PlanetaryHours
    /**
     * Created on the first tap of the notifications list label and refreshed on each later tap.
     */
    var notifications: AlarmListAdapter? = null
    private var cache: HashMap<*, *>? = null

    /**
     * Rebuilds every slot right before a search, so an unticked box clears its slot instead of
     * keeping an old name; with only Mars and Sun ticked, indices 1 and 6 hold names and the other
     * five hold empty strings.
     */
    private fun updateCheckedValues() {
        checkedValues[0] = if (moonCheckBox!!.isChecked) getString(R.string.moon) else ""
        checkedValues[1] = if (marsCheckBox!!.isChecked) getString(R.string.mars) else ""
        checkedValues[2] = if (mercuryCheckBox!!.isChecked) getString(R.string.mercury) else ""
        checkedValues[3] = if (jupiterCheckBox!!.isChecked) getString(R.string.jupiter) else ""
        checkedValues[4] = if (venusCheckBox!!.isChecked) getString(R.string.venus) else ""
        checkedValues[5] = if (saturnCheckBox!!.isChecked) getString(R.string.saturn) else ""
        checkedValues[6] = if (sunCheckBox!!.isChecked) getString(R.string.sun) else ""
    }

    private fun bindDescriptionView(rootView: View?) {
        val desc = rootView!!.findViewById<View>(R.id.tv_description) as TextView
    }

    /**
     * Turns vertical drags on the date and hour labels into day and hour steps. Each listener
     * keeps its own press coordinates and returns true on ACTION_DOWN so the view keeps receiving
     * the gesture until ACTION_UP. A release counts as a tap when both offsets are under 100 and
     * as a swipe when the vertical offset exceeds 100, so an offset of exactly 100, or a mostly
     * horizontal drag, does neither.
     */
    private fun setupTouchListeners() {
        selectedDateView.setOnTouchListener(object : View.OnTouchListener {
            private var down_x = 0f
            private var down_y = 0f
            private var up_x = 0f
            private var up_y = 0f
            private val SWIPE_THRESHOLD = 100f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        down_x = event.x
                        down_y = event.y
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        up_x = event.x
                        up_y = event.y
                        // Offsets are press minus release, so a finger moving down the screen
                        // gives a negative deltaY: pressing at y=300 and releasing at y=450 gives
                        // -150, which calls previousDay.
                        val deltaX: Float = down_x - up_x
                        val deltaY: Float = down_y - up_y

                        // Tap
                        if (abs((deltaX)) < SWIPE_THRESHOLD && abs((deltaY)) < SWIPE_THRESHOLD) {
                            reloadCalendar()
                        }

                        //Y Swipe
                        if (abs((deltaY)) > SWIPE_THRESHOLD) {
                            // Downward swipe
                            if (deltaY < 0) {
                                previousDay()
                                return true
                            }
                            // Upward swipe
                            if (deltaY > 0) {
                                nextDay()
                                return true
                            }
                        }
                    }
                }
                // A tap, a drag below the threshold and every action other than DOWN and UP end
                // here with false, leaving the event unconsumed.
                return false
            }
        })

        selectedHourPeriodView.setOnTouchListener(object : View.OnTouchListener {
            private var down_x = 0f
            private var down_y = 0f
            private var up_x = 0f
            private var up_y = 0f
            private val SWIPE_THRESHOLD = 100f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        down_x = event.x
                        down_y = event.y
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        up_x = event.x
                        up_y = event.y
                        val deltaX: Float = down_x - up_x
                        val deltaY: Float = down_y - up_y

                        // Tap
                        if (abs((deltaX)) < SWIPE_THRESHOLD && abs((deltaY)) < SWIPE_THRESHOLD) {
                            // A tap re-syncs the weekday and fetches hours with the period key for
                            // the selected calendar, but rewrites no label.
                            val currentCal: Calendar = currentCalendar!!
                            astroClock.syncWeekDay(currentCal)
                            astroClock.fetchHours(currentCal, PlanetaryHours.EventKeys.getPeriod(), null)
                        }

                        //Y Swipe
                        if (abs((deltaY)) > SWIPE_THRESHOLD) {
                            // Downward swipe
                            if (deltaY < 0) {
                                previousHour()
                                return true
                            }
                            // Upward swipe
                            if (deltaY > 0) {
                                nextHour()
                                return true
                            }
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Both arrows pass the selected calendar and hour to shiftWeek, whose callback returns an hour
     * that may fall outside 0..23 and a new calendar, which are stored in the companion while the
     * date and hour labels are rewritten. The calls differ only in the third argument, 1 for next
     * and 0 for previous. Unlike nextHour and previousHour, this path leaves the planet and
     * keyword labels, the temp preferences and the app calendar unchanged.
     */
    private fun setupCombinationArrows() {
        nextCombinationView.setOnClickListener {
            val currentCal: Calendar = currentCalendar!!
            astroClock.shiftWeek(currentCal, currentHour, 1) { numericHour, newCal ->
                astroClock.allHours
                // A numericHour above 23 wraps into 0..23, for the range label two lines below
                // and for currentHour, so 25 gives hour 1.
                if (numericHour > 23) {
                    currentHour = numericHour % 24
                }
                selectedHourPeriodView.text = astroClock.formatAlarmRange(currentHour)
                selectedDateView.text = DateTimeUtils.formatDate(Date(newCal.timeInMillis))
                currentCalendar = newCal
                // Wraps both directions in one step: 25 gives 49 % 24 = 1 and -1 gives 23, so the
                // result lands in 0..23 for any numericHour from -24 upward.
                currentHour = (numericHour + 24) % 24
                // Clearing night mode means a later refreshViews fetches the shown day itself and
                // formats the range with formatHourRange.
                nightMode = false
            }
        }
        prevCombinationView.setOnClickListener {
            val currentCal: Calendar = currentCalendar!!
            astroClock.shiftWeek(currentCal, currentHour, 0) { numericHour, newCal ->
                astroClock.allHours
                if (numericHour > 23) {
                    currentHour = numericHour % 24
                }
                if (numericHour < 0) {
                    // A negative numericHour wraps into 0..23, e.g. -1 gives (-1 + 24) % 24 = 23.
                    currentHour = (numericHour + 24) % 24
                }
                selectedHourPeriodView.text = astroClock.formatAlarmRange(currentHour)
                selectedDateView.text = DateTimeUtils.formatDate(Date(newCal.timeInMillis))
                currentCalendar = newCal
                currentHour = (numericHour + 24) % 24
                nightMode = false
            }
        }
    }

    /**
     * The setup label opens a list of minute offsets; picking one computes an alarm time that many
     * minutes before the start of the hour shown in the labels, and stores it only if that time
     * has not yet passed.
     */
    private fun setupNotificationListeners() {
        setupNotificationView.setOnClickListener(View.OnClickListener { v: View? ->
            v!!.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            val notificationBuilder = AlertDialog.Builder(requireActivity())
            val notificationTitle = TextView(requireActivity())
            notificationTitle.setText(R.string.announce_before)
            notificationTitle.setTextColor(Color.BLACK)
            notificationTitle.textSize = 20f
            notificationTitle.setPadding(20, 20, 20, 20)
            notificationBuilder.setCustomTitle(notificationTitle)
            // One row per AlarmConfig.Offset value in declaration order, so the clicked position
            // indexes straight back into values(); the chosen constant's toString is then parsed
            // as an Int, so each must print as a whole number of minutes or toInt throws
            // NumberFormatException.
            val details: Array<out CharSequence> = Array(
                AlarmConfig.Offset.values().size
            ) { i: Int -> AlarmConfig.Offset.values()[i].toString() }
            // Set the list of offsets
            notificationBuilder.setItems(details) { _: DialogInterface, which: Int ->
                val offsetMinutes = AlarmConfig.Offset.values()[which].toString().toInt()
                // msg ends up as either the retry text or the scheduled-time text and is shown as
                // a toast in both cases.
                var msg: String
                // The start parsed from the on-screen date and hour labels is stored app-wide
                // first, because the field copies below read it back from AstroApp.
                AstroApp.setCalendar(astroClock.parseStartTime(selectedDateView.text.toString(), selectedHourPeriodView.text.toString()))
                val notificationTime = Calendar.getInstance()
                notificationTime.time = Date(
                    astroClock.parseStartTime(
                        selectedDateView.text.toString(),
                        selectedHourPeriodView.text.toString()
                    ).timeInMillis
                )
                // Every field read from the parsed start time is replaced below. Year, month, day,
                // hour of day and minute come from the app calendar, set above to that same start,
                // and seconds and millis stay zero, so the result is its minute minus the offset.
                notificationTime[Calendar.HOUR] = 0
                notificationTime[Calendar.MINUTE] = 0
                notificationTime[Calendar.SECOND] = 0
                notificationTime[Calendar.MILLISECOND] = 0
                notificationTime[Calendar.YEAR] = AstroApp.getOrCreateCalendar()!![Calendar.YEAR]
                notificationTime[Calendar.MONTH] = AstroApp.getOrCreateCalendar()!![Calendar.MONTH]
                notificationTime[Calendar.DAY_OF_MONTH] = AstroApp.getOrCreateCalendar()!![Calendar.DAY_OF_MONTH]
                notificationTime[Calendar.HOUR_OF_DAY] = AstroApp.getOrCreateCalendar()!![Calendar.HOUR_OF_DAY]
                notificationTime[Calendar.MINUTE] = AstroApp.getOrCreateCalendar()!![Calendar.MINUTE]
                // Calendar.add carries across hour and day boundaries: a 00:10 start with a
                // 15-minute offset gives 23:55 on the previous day.
                notificationTime.add(Calendar.MINUTE, -offsetMinutes)
                val notificationTimeMillis = notificationTime.timeInMillis
                val currentCalendar = DateTimeUtils.getCurrentCalendar()
                val currentCalendarMillis = currentCalendar.timeInMillis
                // A time already past is refused and nothing is stored; a 14:30 start with offset
                // 15 gives 14:15, refused when the clock reads 14:20, while exactly equal millis
                // are accepted.
                if (notificationTimeMillis < currentCalendarMillis) {
                    msg = getString(R.string.setup_another_notification)
                } else {
                    val config = AlarmConfig()
                    config.setTime(notificationTime)
                    config.setType(
                        AlarmConfig.Kind.NOTIFICATION
                            .ordinal
                    )
                    config.setOffset(offsetMinutes.toString())
                    config.setNotificationHour(currentHour)
                    // The ViewModel is scoped to this fragment; alarms are refreshed through a new
                    // AlarmScheduler only in the success callback of the insert, the error
                    // callback is empty, and the toast below does not wait for either.
                    ViewModelProviders.of(this@AstroHoursFragment).get(AlarmViewModel::class.java).insertAlarm(config)
                        .subscribe({ AlarmScheduler().refreshAlarms() }, {})
                    // The confirmation appends Date.toString of the computed time, not the app's
                    // date pattern.
                    msg = (requireContext().getString(R.string.notification_setup_at) + Date(notificationTime.timeInMillis))
                }
                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
            } // Show the alert dialog
            notificationBuilder.show()
        })
        notificationsListView.setOnClickListener {
            if (notifications == null) {
                // context!! throws if the label is tapped while the fragment has no context.
                notifications = AlarmListAdapter(
                    context!!
                )
            } else {
                notifications!!.refresh()
            }
        }
    }

    private fun setupPeriodListeners(rootView: View) {
        periodStartView!!.setOnClickListener {
            parseDateIntoCalendar(
                periodStartView!!
            )
        }
        periodEndView!!.setOnClickListener {
            parseDateIntoCalendar(
                periodEndView!!
            )
        }
        // Refreshes the planet slots, then searches from the start label's date to the end label's
        // date moved one day later, so a range ending on the 10th is passed as ending on the 11th;
        // it uses the period key and a callback that does nothing.
        timesSearchView.setOnClickListener {
            updateCheckedValues()
            val fromDate = DateTimeUtils.parseCalendar(
                periodEndView!!.text.toString()
            )
            fromDate.add(Calendar.DAY_OF_MONTH, 1)
            astroClock.searchHours(
                DateTimeUtils.parseCalendar(
                    periodStartView!!.text.toString()
                ),
                fromDate,
                PlanetaryHours.EventKeys.getPeriod(),
                { }
            )
        }
    }

    /**
     * Steps one hour later: from 23, shiftHour gives 24, the day advances and the modulo gives 0
     * on the next date. It then re-syncs the weekday and fetches hours with the combination key
     * for the new calendar, rewrites every label and saves the hour and date to the temp
     * preferences. AstroApp.setCalendar must stay last because it parses the labels written just
     * before it.
     */
    fun nextHour() {
        shiftHour(true)
        if (currentHour >= 24) {
            shiftDay(true)
        }
        currentHour = currentHour % 24
        nightMode = false
        astroClock.syncWeekDay(currentCalendar!!)
        astroClock.fetchHours(currentCalendar!!, PlanetaryHours.EventKeys.getCombination(), null)
        selectedHourPeriodView.text = astroClock.formatAlarmRange(currentHour)
        masterOfTheHourView.text = astroClock.getPlanetAt(currentHour)
        masterOfTheDayView.text = astroClock.firstRotatedPlanet
        // The date label comes from the selected hour's own periodStartTimestamp in alarmHours,
        // while the temp date saved below comes from currentCalendar.
        selectedDateView.text = DateTimeUtils.formatTimestamp(astroClock.alarmHours.get(currentHour).periodStartTimestamp)
        keyWordsView.text = astroClock.getKeywordOfDay(currentHour)
        TempCurrentHourPref.tempCurrentHour = currentHour.toString()
        TempCurrentDatePref.tempCurrentDate = DateTimeUtils.formatDate(
            Date(
                currentCalendar!!.timeInMillis
            )
        )
        AstroApp.setCalendar(
            astroClock.parseStartTime(
                selectedDateView.text.toString(),
                selectedHourPeriodView.text.toString()
            )
        )
    }

    /**
     * Keeps both arrows bouncing in a loop: each arrow owns one right and one left bounce, and the
     * end of each animation starts the other one on the same view. Four instances are loaded, two
     * per arrow, each carrying its own listener so that one loop never restarts the other arrow.
     */
    private fun startArrowAnimations() {
        // Create the animation and apply it to the views
        val nextAnim: Animation = AnimationUtils.loadAnimation(
            requireActivity(), R.anim.horizontal_right_bounce
        )
        val nextAnim2: Animation = AnimationUtils.loadAnimation(
            requireActivity(), R.anim.horizontal_right_bounce
        )
        val prevAnim2: Animation = AnimationUtils.loadAnimation(
            requireActivity(), R.anim.horizontal_left_bounce
        )
        val prevAnim: Animation = AnimationUtils.loadAnimation(
            requireActivity(), R.anim.horizontal_left_bounce
        )
        nextAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                nextCombinationView.startAnimation(prevAnim2)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        prevAnim2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                nextCombinationView.startAnimation(nextAnim)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        nextAnim2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                prevCombinationView.startAnimation(prevAnim)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        prevAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                prevCombinationView.startAnimation(nextAnim2)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Starting the first animation of each pair sets both loops off: the next arrow runs
        // right, left, right and so on, and the previous arrow runs left, right, left.
        nextCombinationView.startAnimation(nextAnim)
        prevCombinationView.startAnimation(prevAnim)
    }

    /**
     * Clears the app calendar so it is set again from the labels once an hour is shown.
     * Without arguments the page is 0 (the hours tab), as when it only brings the menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        pageNumber = arguments?.getInt(ARG_PAGE_NUMBER) ?: 0
        AstroApp.setCalendar(null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        requireActivity().menuInflater.inflate(R.menu.menu_main, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var fragment: View? = null
        // Throws if the fragment has no context, the application is not an AstroApp, or its clock
        // is null, through the cast and the !!.
        astroClock = (context?.applicationContext as AstroApp).clock!!
        // Page 0 returns the hours tab with no fields bound; any page other than 0 or 1 returns
        // null, a fragment with no view.
        if (pageNumber == 0) {
            fragment = inflater.inflate(R.layout.fragment_hours_tab, container, false)
        } else if (pageNumber == 1) {
            // Allocated before any listener that calls updateCheckedValues can be set up.
            checkedValues = arrayOfNulls(7)
            fragment = inflater.inflate(R.layout.fragment_search_tab, container, false)
            masterOfTheHourView = fragment!!.findViewById<View>(R.id.master_of_the_hour) as TextView
            masterOfTheDayView = fragment.findViewById<View>(R.id.master_of_the_day) as TextView
            selectedDateView = fragment.findViewById<View>(R.id.tv_selected_date) as TextView
            selectedHourPeriodView = fragment.findViewById<View>(R.id.tv_selected_hour_period) as TextView
            keyWordsView = fragment.findViewById<View>(R.id.tv_key_words) as TextView
            prevCombinationView = fragment.findViewById<View>(R.id.tv_prev_combination) as ImageView
            nextCombinationView = fragment.findViewById<View>(R.id.tv_next_combination) as ImageView
            startArrowAnimations()
            periodStartView = fragment.findViewById<View>(R.id.tv_period_start) as TextView
            periodEndView = fragment.findViewById<View>(R.id.tv_period_end) as TextView
            timesSearchView = fragment.findViewById<View>(R.id.tv_times_search) as TextView
            setupNotificationView = fragment.findViewById<View>(R.id.tv_setup_notification) as TextView
            notificationsListView = fragment.findViewById<View>(R.id.tv_notifications_list) as TextView
            moonCheckBox = fragment.findViewById(R.id.cb_moon)
            marsCheckBox = fragment.findViewById(R.id.cb_mars)
            mercuryCheckBox = fragment.findViewById(R.id.cb_mercury)
            jupiterCheckBox = fragment.findViewById(R.id.cb_jupiter)
            venusCheckBox = fragment.findViewById(R.id.cb_venus)
            saturnCheckBox = fragment.findViewById(R.id.cb_saturn)
            sunCheckBox = fragment.findViewById(R.id.cb_sun)

            bindDescriptionView(fragment)
            // Keywords are loaded before getKeywordOfDay is first used below and in refreshViews.
            astroClock.loadKeywords()
            // Outside night mode the hour is restored from the stored preference, and toInt throws
            // NumberFormatException if it is not an integer string; in night mode the hour already
            // in the companion is kept.
            if (!nightMode) {
                currentHour = CurrentHourPref.currentHour.toInt()
            }

            // the first time the current date is used, afterwards the views are refreshed for the kept date
            if (currentCalendar == null) currentCalendar = Calendar.getInstance() else refreshViews()

            // The index found now is what the preference read above returns on the next creation;
            // the hour shown in this pass is the one read before this write.
            val currentHourIdx = astroClock.findCurrentIndex(PlanetaryHours.sharedHours, true)
            CurrentHourPref.currentHour = currentHourIdx.toString()
            TempCurrentHourPref.tempCurrentHour = currentHour.toString()
            TempCurrentDatePref.tempCurrentDate = DateTimeUtils.formatDate(
                Date(
                    currentCalendar!!.timeInMillis
                )
            )
            masterOfTheHourView.text = astroClock.getPlanetAt(currentHour)
            masterOfTheDayView.text = astroClock.firstRotatedPlanet
            selectedDateView.text = DateTimeUtils.formatDate(Date(currentCalendar!!.timeInMillis))
            selectedHourPeriodView.text = astroClock.formatHourRange(currentHour)
            keyWordsView.text = astroClock.getKeywordOfDay(currentHour)
            // Runs after currentCalendar is known to be non-null, which its default labels need.
            updatePeriodLabels()
            setupCombinationArrows()
            setupTouchListeners()
            setupPeriodListeners(fragment)
            setupNotificationListeners()
            // Night mode applies to a single creation; clearing it here makes the next creation
            // restore the hour from the preference again.
            nightMode = false
        }
        return fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * The ?. call does nothing while cache is null.
     */
    fun clearCache() {
        cache?.clear()
    }

    private fun parseDateIntoCalendar(view: TextView) {
        val calendar = Calendar.getInstance()
        val text = view.text.toString()
        var date: Date?
        try {
            date = SimpleDateFormat(DateTimeUtils.getDatePattern(), Locale.getDefault()).parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
            date = null
        }
        if (date != null) {
            calendar.time = date
        }
    }

    private fun reloadCalendar() {
        val calendar = DateTimeUtils.getCurrentCalendar()
        var date: Date? = null
        val text = selectedDateView.text.toString()
        try {
            date = SimpleDateFormat(DateTimeUtils.getDatePattern(), Locale.getDefault()).parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        if (date != null) {
            calendar.time = date
        }
    }

    /**
     * Moves the shared calendar a day forward and redraws; currentHour is kept, so the same hour
     * index is shown on the new day.
     */
    fun nextDay() {
        shiftDay(true)
        refreshViews()
    }

    fun previousDay() {
        shiftDay(false)
        refreshViews()
    }

    /**
     * Mirrors nextHour: from 0, shiftHour gives -1, the day goes back and the loop turns -1 into
     * 23 on the previous date. The loop repeats until the hour is non-negative, so even -25 ends
     * at 23 after two passes. The labels, temp preferences and app calendar then follow in the
     * same order as in nextHour.
     */
    fun previousHour() {
        shiftHour(false)
        if (currentHour < 0) {
            shiftDay(false)
        }
        while (currentHour < 0) {
            currentHour = (currentHour + 24) % 24
        }
        nightMode = false
        astroClock.syncWeekDay(currentCalendar!!)
        astroClock.fetchHours(currentCalendar!!, PlanetaryHours.EventKeys.getCombination(), null)
        selectedHourPeriodView.text = astroClock.formatAlarmRange(currentHour)
        masterOfTheHourView.text = astroClock.getPlanetAt(currentHour)
        masterOfTheDayView.text = astroClock.firstRotatedPlanet
        selectedDateView.text = DateTimeUtils.formatTimestamp(astroClock.alarmHours.get(currentHour).periodStartTimestamp)
        keyWordsView.text = astroClock.getKeywordOfDay(currentHour)
        TempCurrentHourPref.tempCurrentHour = currentHour.toString()
        TempCurrentDatePref.tempCurrentDate = DateTimeUtils.formatDate(
            Date(
                currentCalendar!!.timeInMillis
            )
        )
        AstroApp.setCalendar(
            astroClock.parseStartTime(
                selectedDateView.text.toString(),
                selectedHourPeriodView.text.toString()
            )
        )
    }

    /**
     * Changes the shared calendar in place; Calendar.add carries into month and year, so Jan 31
     * moved forward gives Feb 1.
     */
    private fun shiftDay(forward: Boolean) {
        currentCalendar!!.add(Calendar.DAY_OF_MONTH, if (forward) 1 else -1)
    }

    /**
     * The bounds let the hour step at most one place outside 0..23, to 24 or -1, which the callers
     * wrap while moving the day; a second forward step from 24 or a second backward step from -1
     * is ignored.
     */
    private fun shiftHour(forward: Boolean) {
        if (forward && currentHour <= 23) {
            currentHour += 1
        }
        if (!forward && currentHour >= 0) {
            currentHour -= 1
        }
        nightMode = false
    }

    /**
     * Each period label shows its stored search boundary when the preference holds one, otherwise
     * a default built from currentCalendar, which must then be non-null: the start defaults to
     * that date and the end to one day later.
     */
    fun updatePeriodLabels() {
        if (periodStartView != null) {
            if (HoursSearchStartPref.hoursSearchStart.isEmpty()) {
                periodStartView!!.text = DateTimeUtils.formatDate(
                    Date(
                        currentCalendar!!.timeInMillis
                    )
                )
            } else {
                periodStartView!!.text = DateTimeUtils.formatTimestamp(
                    HoursSearchStartPref.hoursSearchStart
                )
            }
        }
        if (periodEndView != null) {
            if (HoursSearchEndPref.hoursSearchEnd.equals("")) {
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, computed as an Int (it fits) and widened
                // when added to the Long millis; a calendar at 10:00 on the 5th gives 10:00 on the
                // 6th.
                val untilDateInMillis: Long = currentCalendar!!.timeInMillis + (24 * 60 * 60 * 1000)
                periodEndView!!.text = DateTimeUtils.formatDate(
                    Date(
                        untilDateInMillis
                    )
                )
            } else {
                periodEndView!!.text = DateTimeUtils.formatTimestamp(
                    HoursSearchEndPref.hoursSearchEnd
                )
            }
        }
    }

    /**
     * Redraws every label for currentCalendar and currentHour. The clock is queried with a copy,
     * so stepping back a day for a night hour never moves currentCalendar itself, and the date
     * label still shows the selected day. As in nextHour, AstroApp.setCalendar comes last because
     * it parses the labels written just before it.
     */
    fun refreshViews() {
        astroClock.syncWeekDay(currentCalendar!!)
        val prevCal = Calendar.getInstance()
        prevCal.time = Date(currentCalendar!!.timeInMillis)
        // dayOrNight is lateinit and is read only while nightMode is true, so it must be assigned
        // before setNightMode(true) or this read throws.
        if (nightMode) {
            // a night hour belongs to the previous day
            if (dayOrNight == PlanetaryHours.HourLabels.getNightHour()) {
                prevCal.add(Calendar.DAY_OF_MONTH, -1)
            }
        }
        astroClock.fetchHours(prevCal, PlanetaryHours.EventKeys.getPeriod(), null)
        selectedDateView.text = DateTimeUtils.formatDate(
            Date(
                currentCalendar!!.timeInMillis
            )
        )
        // Night mode formats the label with formatDayRange, and every other case uses
        // formatHourRange.
        selectedHourPeriodView.text = if (nightMode) {
            astroClock.formatDayRange(currentHour)
        } else {
            astroClock.formatHourRange(currentHour)
        }
        keyWordsView.text = astroClock.getKeywordOfDay(currentHour)
        masterOfTheDayView.text = astroClock.firstRotatedPlanet
        masterOfTheHourView.text = astroClock.getPlanetAt(currentHour)
        AstroApp.setCalendar(
            astroClock.parseStartTime(
                selectedDateView.text.toString(),
                selectedHourPeriodView.text.toString()
            )
        )
    }

    /**
     * Each handled menu item returns true to mark it consumed, and any other id goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_rate_in_store -> {
                PlanetaryHours.openPlayStore(requireActivity())
                return true
            }
            R.id.action_display_notifications -> {
                // Initialize a new instance of alert dialog builder object
                val builder = AlertDialog.Builder(requireActivity())

                // Set a title for alert dialog
                val title = TextView(requireActivity())
                title.setText(R.string.display_notifications_in_status_bar_title)
                title.setTextColor(Color.BLACK)
                title.setTextSize(PlanetaryHours.spToPx(16f).toFloat())
                builder.setCustomTitle(title)

                // Initialize a new array to hold user choice items
                val choiceItems = resources.getStringArray(R.array.yes_no)

                // the position of the item which is initially checked
                var selectedItem: Int = 0

                // Set a single choice items list
                val prevSelected: String = NotificationsInStatusBarPref.notificationsInStatusBar
                // The initial choice is the index of the yes_no entry equal to the stored text;
                // with no match it stays 0, and with duplicate entries the last match wins.
                for (i: Int in choiceItems.indices) {
                    if ((choiceItems[i] == prevSelected)) {
                        selectedItem = i
                    }
                }
                // A null listener lets the list keep the tapped row checked on its own, and the OK
                // handler reads it back through listView.checkedItemPosition; that handler's cast
                // to android.app.AlertDialog matches this builder's class.
                builder.setSingleChoiceItems(R.array.yes_no, selectedItem, null)

                // Listener when OK/positive action is clicked
                val okButtonListener = DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                    NotificationsInStatusBarPref.notificationsInStatusBar = choiceItems[(dialog as AlertDialog).listView.checkedItemPosition]
                    // NotificationService reads notificationsInStatus: 0 (the first item) is on.
                    AppPreferences.settings.notificationsInStatus = dialog.listView.checkedItemPosition
                    // Both the text and the index of the choice are stored before the service
                    // state is updated, and when notificationsState equals 1 the shown
                    // notification is cancelled as well.
                    NotificationHelper().updateServiceState(requireActivity())
                    if ((AppPreferences.settings.notificationsState == 1)) {
                        NotificationHelper.NotificationCanceller.cancelNotification(requireActivity())
                    }
                    dialog.dismiss()
                }
                builder.setPositiveButton(R.string.ok, okButtonListener)
                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

                // Create the alert dialog
                val dialog = builder.create()

                // Finally, display the alert dialog
                dialog.show()
                return true
            }
            // This builder is the androidx one, so the OK handler must cast to
            // androidx.appcompat.app.AlertDialog; the platform class used in the other dialog
            // would throw ClassCastException here.
            R.id.action_hours_format -> {
                // Initialize a new instance of alert dialog builder object
                val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())

                // Set a title for alert dialog
                val title = TextView(requireActivity())
                title.text = getString(R.string.hours_format)
                title.setTextColor(Color.BLACK)
                title.setPadding(20, 20, 20, 20)
                title.textSize = 20f
                builder.setCustomTitle(title)

                // the position of the item which is initially checked
                var selectedItem = 0

                // Set a single choice items list
                val formats: Array<out String> = resources.getStringArray(R.array.date_formats)
                val prevSetting: String = DateTimeUtils.getDatePattern()
                // Preselects the date_formats entry equal to the current pattern, keeping 0 when
                // none matches.
                for (i: Int in formats.indices) {
                    if (formats[i] == prevSetting) {
                        selectedItem = i
                    }
                }
                builder.setSingleChoiceItems(R.array.date_formats, selectedItem, null)

                // Listener when OK/positive action is clicked
                val okButtonListener = DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                    AppPreferences.settings.daysFormat = (dialog as androidx.appcompat.app.AlertDialog).listView.checkedItemPosition
                    // Only the chosen index is stored; the period labels are then redrawn through
                    // DateTimeUtils, while the date and hour labels keep their text until the next
                    // redraw.
                    updatePeriodLabels()
                    dialog.dismiss()
                }
                builder.setPositiveButton(R.string.ok, okButtonListener)

                // Listener when cancel action is clicked
                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

                // Create and display the alert dialog
                builder.show()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Selection state is kept here rather than on the instance, so it is shared by every instance
     * of the fragment and survives view recreation; that is why onCreateView only creates
     * currentCalendar when it is still null.
     */
    companion object {
        /**
         * Bundle key for the page number that onCreate reads.
         */
        private const val ARG_PAGE_NUMBER = "arg_page_number"

        /**
         * Null until the first page 1 view is created; the !! reads elsewhere assume that creation
         * has already happened.
         */
        var currentCalendar: Calendar? = null

        /**
         * Index of the selected hour. nextHour, previousHour and the week arrows keep it in 0..23.
         */
        var currentHour = 0

        /**
         * True only from setNightMode(true) until the next hour step, week arrow or the end of
         * onCreateView, each of which clears it; while it is set, onCreateView keeps currentHour
         * and refreshViews takes the night path.
         */
        private var nightMode = false

        fun setNightMode(nightMode: Boolean) {
            AstroHoursFragment.nightMode = nightMode
        }

        /**
         * Read only in refreshViews while nightMode is true, where a value equal to the night-hour
         * label makes the clock fetch the previous day.
         */
        lateinit var dayOrNight: String
    }
}
