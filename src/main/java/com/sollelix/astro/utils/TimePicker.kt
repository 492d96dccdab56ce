package com.sollelix.astro.utils

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.sollelix.astro.R
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Time picker widget with hour, minute and second NumberPickers
 * and an AM/PM button.
 *
 */
class TimePicker @JvmOverloads constructor(context: Context,
                                           attrs: AttributeSet? = null,
                                           defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val hourPicker: NumberPicker
    private val minutePicker: NumberPicker
    private val secondPicker: NumberPicker
    private val amPmButton: Button

    private val amString: String
    private val pmString: String

    private var isAm: Boolean = false
    private var is24HourView: Boolean? = false

    private var hour: Int = 0
    private var minute: Int = 0
    private var second: Int = 0

    private var timeChangedListener: TimeChangedListener? = null
    /**
     * Aligns the widget baseline with the hour picker for baseline-aligned layouts.
     */
    override fun getBaseline(): Int {
        return hourPicker.baseline
    }

    /**
     * Interface called back to notify the listener when
     * the selected time changes.
     *
     */
    interface TimeChangedListener {
        fun onTimeChanged(picker: TimePicker, hour: Int, minute: Int, seconds: Int)
    }

    /**
     * Gets the current hour in 24-hour format.
     *
     * @return The current hour (0 - 23).
     */
    /**
     * Sets the current hour.
     *
     * @param newHour The current hour.
     */
    var currentHour: Int?
        get() = hour
        set(newHour) {
            hour = newHour!!
            updateHourDisplay()
        }

    /**
     * Gets current minute.
     *
     * @return The current minute.
     */
    /**
     * Sets the current minute (0-59).
     *
     * @param newMinute The current minute.
     */
    var currentMinute: Int?
        get() = minute
        set(newMinute) {
            minute = newMinute!!
            updateMinuteDisplay()
        }

    /**
     * Gets current seconds.
     *
     * @return The current seconds.
     */
    /**
     * Sets the current seconds (0-59).
     *
     * @param newSeconds The current seconds.
     */
    @set:JvmName("setCurrentSecond")
    var currentSeconds: Int?
        get() = second
        set(newSeconds) {
            second = newSeconds!!
            updateSecondDisplay()
        }

    init {

        // inflate the layout
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.time_picker_widget, this, true)

        // hour
        hourPicker = findViewById(R.id.hour) as NumberPicker
        hourPicker.setOnValueChangedListener { spinner, oldVal, newVal ->
            hour = newVal
            // The picker shows 1-12 in 12-hour mode, so 12 maps to 0 and PM adds 12: 12 PM gives
            // 12, 12 AM gives 0, 3 PM gives 15.
            if (!is24HourView!!) {
                if (hour == 12)
                    hour = 0
                if (!isAm) hour += 12
            }
            dispatchTimeChanged()
        }

        // digits of minute
        minutePicker = findViewById(R.id.minute) as NumberPicker
        minutePicker.minValue = 0
        minutePicker.maxValue = 59
        minutePicker.setFormatter(twoDigitFormatter)
        minutePicker.setOnValueChangedListener { spinner, oldVal, newVal ->
            minute = newVal
            dispatchTimeChanged()
        }

        // digits of second
        secondPicker = findViewById(R.id.seconds) as NumberPicker
        secondPicker.minValue = 0
        secondPicker.maxValue = 59
        secondPicker.setFormatter(twoDigitFormatter)
        secondPicker.setOnValueChangedListener { spinner, oldVal, newVal ->
            second = newVal
            dispatchTimeChanged()
        }

        // am/pm
        amPmButton = findViewById(R.id.amPm) as Button

        // now that the hour/minute picker objects have been initialized, set
        // the 24/12 hour picker stuff; by default we're not in 24 hour mode
        updateHourPicker()

        // initialize to current time
        val cal = Calendar.getInstance()
        // The listener must be non-null before the setters run, because each setter dispatches and
        // dispatchTimeChanged uses !!.
        setOnTimeChangedListener(NO_OP_CHANGE_LISTENER)
        currentHour = cal.get(Calendar.HOUR_OF_DAY)
        currentMinute = cal.get(Calendar.MINUTE)
        currentSeconds = cal.get(Calendar.SECOND)

        // by default in 12 hour view - set am/pm
        isAm = hour < 12
        val symbols = DateFormatSymbols()
        amString = symbols.amPmStrings[0]
        pmString = symbols.amPmStrings[1]
        amPmButton.text = if (isAm) amString else pmString
        amPmButton.setOnClickListener {
            requestFocus()
            // Toggling shifts the stored hour by 12 so it stays in 0-23; the guards keep 13 from
            // becoming 25 or 1 from becoming -11.
            if (isAm) {
                // Currently is AM, changing to PM
                if (hour < 12) hour += 12
            } else {
                // Currently is PM, changing to AM
                if (hour >= 12) hour -= 12
            }
            isAm = !isAm
            amPmButton.text = if (isAm) amString else pmString
            dispatchTimeChanged()
        }

        // Reapplies a disabled state set by XML so the child pickers and button are disabled too.
        if (!isEnabled) {
            isEnabled = false
        }
    }

    /**
     * Restores only hour and minute; seconds are not part of the saved state. The cast throws if
     * another Parcelable type is passed.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        currentHour = ss.hour
        currentMinute = ss.minute
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        // Only hour and minute are written; the !! throws if the superclass returns no state.
        return SavedState(superState!!, hour, minute)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        minutePicker.isEnabled = enabled
        secondPicker.isEnabled = enabled
        hourPicker.isEnabled = enabled
        amPmButton.isEnabled = enabled
    }

    fun setIs24HourView(is24HourView: Boolean?) {
        // Identity comparison on boxed Booleans; the pickers are reconfigured only when the mode
        // actually changes.
        if (this.is24HourView !== is24HourView) {
            this.is24HourView = is24HourView
            updateHourPicker()
            updateHourDisplay()
        }
    }

    /**
     * Used to save / restore state of time picker
     */
    private class SavedState : BaseSavedState {

        internal val hour: Int
        internal val minute: Int

        constructor(superState: Parcelable, hour: Int, minute: Int) : super(superState) {
            this.hour = hour
            this.minute = minute
        }

        constructor(source: Parcel) : super(source) {
            hour = source.readInt()
            minute = source.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(hour)
            dest.writeInt(minute)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel) = SavedState(source)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    /**
     * Set the callback that indicates the time has been adjusted by the user.
     *
     * @param onTimeChangedListener the callback, should not be null.
     */
    fun setOnTimeChangedListener(onTimeChangedListener: TimeChangedListener) {
        this.timeChangedListener = onTimeChangedListener
    }

    private fun updateHourPicker() {
        var visibility = View.VISIBLE

        if (is24HourView!!) {
            hourPicker.minValue = 0
            hourPicker.maxValue = 23
            hourPicker.setFormatter(twoDigitFormatter)
            visibility = View.GONE
        } else {
            hourPicker.minValue = 1
            hourPicker.maxValue = 12
            hourPicker.setFormatter(null)
        }

        // The AM/PM button is hidden in 24-hour mode since the picker then covers 0-23 directly.
        amPmButton.visibility = visibility
    }

    /**
     * Each setter calls this, so setting hour, minute and second fires three callbacks.
     */
    private fun dispatchTimeChanged() {
        timeChangedListener!!.onTimeChanged(this, currentHour!!, currentMinute!!, currentSeconds!!)
    }

    /**
     * Converts the stored 0-23 hour to the 1-12 picker range in 12-hour mode: 0 shows as 12, 15
     * shows as 3, 12 stays 12.
     */
    private fun updateHourDisplay() {
        var mHour = hour
        if (!is24HourView!!) {
            if (mHour > 12)
                mHour -= 12
            else if (mHour == 0) mHour = 12
        }
        hourPicker.value = mHour
        // AM/PM state is always re-derived from the 24-hour value, so setting currentHour also
        // flips the button.
        isAm = hour < 12
        amPmButton.text = if (isAm) amString else pmString
        dispatchTimeChanged()
    }

    private fun updateMinuteDisplay() {
        minutePicker.value = minute
        dispatchTimeChanged()
    }

    private fun updateSecondDisplay() {
        secondPicker.value = second
        dispatchTimeChanged()
    }

    companion object {

        /**
         * No-op callback used until a listener is set
         */
        private val NO_OP_CHANGE_LISTENER = object : TimeChangedListener {
            override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int, second: Int) {}
        }

        /**
         * Formats values as two-digit strings like "01".
         */
        private val twoDigitFormatter = DigitFormatter
    }
}
