/*
 * Shows the planetary hours of the current day as a list and lets the user mark any hour as fit or
 * not fit. onViewCreated builds the list and its adapter, then loadDay picks the day from the
 * cached sunrise and sunset, fills the adapter through astroClock's callback, writes the day and
 * night length summary and scrolls to the current hour. Tapping an hour opens a dialog that reads
 * the stored fit flag through viewModel and writes each change back. Rx subscriptions gather in
 * disposables until the view is destroyed.
 */
package com.sollelix.astro.fragments.hours

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.sollelix.astro.AdAware
import com.sollelix.astro.R
import com.sollelix.astro.adapters.TimesAdapter
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.fragments.BaseFragment
import com.sollelix.astro.receivers.ClockUpdateReceiver
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.getStringRes
import com.sollelix.astro.utils.lazyInit
import com.sollelix.astro.utils.logCrash
import com.sollelix.astro.utils.prefs.CachedSunRiseSetPref.Companion as CachedSunRiseSetPref
import com.sollelix.astro.utils.setRadioChecked
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar

class HoursFragment : BaseFragment(), AdAware {

    override fun getAdUnitStringId(): Int = R.string.banner_ad_unit_id

    override fun getLayoutResId(): Int = R.layout.fragment_hours_tab

    /**
     * Set only in onViewCreated, so code that can run earlier has to check isInitialized first.
     */
    private lateinit var
            timesAdapter: TimesAdapter

    /**
     * Cleared, not disposed, in onDestroyView, so it can take new subscriptions once the view is
     * created again.
     */
    private val
            disposables = CompositeDisposable()

    val viewModel by lazyInit {
        ViewModelProviders.of(this).get(FitHoursViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val hoursList = requireView().findViewById<RecyclerView>(R.id.hours_list)
        hoursList.layoutManager = LinearLayoutManager(hoursList.context)
        // The adapter gets the clock, the tap handler that opens the hour dialog, and a callback
        // that scrolls the list to a position it passes.
        timesAdapter = TimesAdapter(
                astroClock,
                this@HoursFragment::showHourDialog
        ) {
            hoursList.scrollToPosition(
                    it
            )
        }
        hoursList.adapter = timesAdapter

        loadDay()
    }

    /**
     * Both guards are needed: requireActivity throws when the fragment is not added, and the
     * adapter does not exist before onViewCreated.
     */
    fun refreshTimes() {
        if (this.isAdded) {
            if (::timesAdapter.isInitialized) {
                timesAdapter.notifyDataSetChanged()
                requireActivity().sendBroadcast(
                        Intent(requireContext(), ClockUpdateReceiver::class.java)
                )
            }
        }
    }

    fun loadDay() {
        val sunRiseTransitSet = CachedSunRiseSetPref.cachedSunRiseSet
        // A clone, so any change made to dayCalendar below leaves DateTimeUtils.currentCalendar
        // untouched.
        val dayCalendar = DateTimeUtils.currentCalendar.clone() as Calendar
        // Today's sunrise is computed first when it is not cached, so that stepBackDay can tell
        // whether now still belongs to last night.
        if (!astroClock.hasRecord(dayCalendar, sunRiseTransitSet)) astroClock.fetchHours(dayCalendar, null, null)
        astroClock.stepBackDay(CachedSunRiseSetPref.cachedSunRiseSet, dayCalendar)
        astroClock.syncWeekDay(dayCalendar)
        astroClock.fetchHours(dayCalendar, PlanetaryHours.EventKeys.today) {
            // A copy: later loads of today's hours refill the clock's own list in place.
            val astroHours = ArrayList(astroClock.todayHours)
            updateLengthsText()
            timesAdapter.setTimes(astroHours)
            // The view may already be gone when the callback arrives; the safe calls then skip the
            // scroll.
            view?.findViewById<RecyclerView>(R.id.hours_list)?.scrollToPosition(astroClock.findCurrentIndex(astroHours, false))
        }
    }

    /**
     * Turns the stored fit flag into the id of the radio button to check: true gives
     * dialog_rb_fit, false gives dialog_rb_not_fit. On error the callback gets 0, which the dialog
     * reads as no stored record.
     */
    private fun loadHourInfo(hourOrder: Int, sideralDate: String, callback: (Int) -> Unit) {
        disposables.add(viewModel.getFitHours(hourOrder, sideralDate)
                .map {
                    return@map when (it.fit) {
                        true -> R.id.dialog_rb_fit
                        else -> R.id.dialog_rb_not_fit
                    }
                }
                .subscribe(
                        {
                            callback(it)
                            // Both success and failure are logged under TAG.
                            logCrash("${TAG}: hours info")
                        },
                        {
                            callback(0)
                            logCrash("${TAG}: error getting hours info")
                        }
                ))
    }

    /**
     * The clock's periods and hour steps are in milliseconds and are divided down to whole minutes
     * before formatting; for example, 43,200,000 ms becomes 720.
     */
    private fun updateLengthsText() {
        val lengthsView = view?.findViewById<TextView>(R.id.lengths_text)
        lengthsView?.text =
                getStringRes(R.string.days_length) +
                        DateUtils.formatElapsedTime(astroClock.dayPeriod / 1000 / 60) +
                        "; " +
                        getStringRes(R.string.nights_lenght) +
                        DateUtils.formatElapsedTime(astroClock.nightPeriod / 1000 / 60) +
                        "; " +
                        getStringRes(R.string.days_hour_length) +
                        DateUtils.formatElapsedTime(astroClock.dayHourStep / 1000 / 60) +
                        "; " +
                        getStringRes(R.string.nights_hour_length) +
                        DateUtils.formatElapsedTime(astroClock.nightHourStep / 1000 / 60)
    }

    /**
     * The radio listener is installed only after the stored value has been checked, so that first
     * programmatic check never triggers a save. hasHourInfo tells the view model whether a record
     * already exists. It turns true after the first successful save, so later changes in the same
     * dialog are treated as edits.
     */
    private fun showHourDialog(pair: Pair<HourModel, Boolean>) {
        val hour = pair.first
        val fit = pair.second
        MaterialDialog(requireActivity()).show {
            icon(hour.blackIcon)
            title(text = hour.hourPlanet)
            customView(viewRes = R.layout.view_hour_info)
            val contentView = getCustomView()
            val hourText = contentView.findViewById<TextView>(R.id.dialog_tv_message)
            val fitNotFitRadioGroup = contentView.findViewById<RadioGroup>(R.id.dialog_rg)
            var hasHourInfo = false
            loadHourInfo(
                    hourOrder = hour.hourOrder,
                    sideralDate = hour.sideralDate
            ) { radioButtonId ->
                hasHourInfo = radioButtonId > 0
                fitNotFitRadioGroup.check(radioButtonId)
                fitNotFitRadioGroup.setOnCheckedChangeListener { _, checkedId ->
                    val value = when (checkedId) {
                        R.id.dialog_rb_fit -> true
                        R.id.dialog_rb_not_fit -> false
                        else -> return@setOnCheckedChangeListener
                    }
                    viewModel.loadFitHours(
                            hour.hourOrder,
                            hour.sideralDate,
                            viewModel.getPlanetIndex(hour.hourPlanet),
                            value,
                            hasHourInfo
                    ) {
                        hasHourInfo = true
                    }
                }
            }
            // The dialog text is the keyword found at the index of the hour's planet.
            hourText.text = astroClock.getKeywordOfDay(
                    astroClock.indexOfKeyword(hour.hourPlanet)
            )
            // An empty handler, so the button only closes the dialog.
            positiveButton { }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending hour-info loads, so their callbacks do not touch a dialog whose fragment
        // view is gone.
        disposables.clear()
    }

    companion object {
        private val TAG = HoursFragment::class.java.simpleName
    }
}
