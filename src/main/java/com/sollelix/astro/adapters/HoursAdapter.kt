package com.sollelix.astro.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollelix.astro.R
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.getDrawable

/**
 * Lists one row per shown hour and highlights the hour in progress. setAstroClock must come before
 * the first bind.
 */
class HoursAdapter : RecyclerView.Adapter<HoursAdapter.PeriodViewHolder>() {
    /**
     * Must be set through setAstroClock before the first bind. Otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var astroClock: PlanetaryHours

    /**
     * Checks whether the period at [i] is happening right now.
     */
    private fun isActive(i: Int): Boolean {
        // The row filter in setPeriods never takes the last index, so i + 1 is always in range.
        val currentTime = DateTimeUtils.currentCalendar.timeInMillis
        // Both bounds are strict, so at a start timestamp exactly, neither neighbouring row is
        // marked active. The next entry (an hour or a day's closing marker) gives the end.
        return currentTime > periods.get(i).periodStartTimestamp.toLong() &&
            currentTime < periods.get(i + 1).periodStartTimestamp.toLong()
    }

    private var periods = arrayListOf<HourModel>()

    /**
     * Indexes in [periods] of the rows shown: the hours that pass the filter, never a day's
     * closing marker (order 24), which only supplies the end of the hour before it.
     */
    private var rows = listOf<Int>()

    /**
     * The default filter shows every hour.
     */
    fun setPeriods(periods: ArrayList<HourModel>, show: (HourModel) -> Boolean = { true }) {
        // Keeps the caller's list, not a copy, and rebinds every row.
        this.periods = periods
        // The size - 1 bound keeps i + 1 valid even when the list does not end with a marker. An
        // empty or single-entry list gives no rows.
        rows = periods.indices.filter { it < periods.size - 1 && periods[it].hourOrder < 24 && show(periods[it]) }
        // Row indexes may all shift, so every row is rebound rather than changed ones.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: PeriodViewHolder, position: Int) {
        val index = rows[position]
        val period = periods.get(index)
        holder.orderNumber.text = astroClock.formatHourIndex(period.hourOrder)
        holder.interval.text = period.timePeriod
        holder.date.text = DateTimeUtils.formatTimestamp(period.periodStartTimestamp.toLong())
        holder.planet.text = period.hourPlanet
        holder.sign.setImageDrawable(getDrawable(astroClock.planetIconBlack(period.hourPlanet)))
        // Checked only at bind time, so the highlight moves only when rows are rebound.
        if (isActive(index)) {
            holder.container.background = getDrawable(R.drawable.sel_bg_transparent)
        } else {
            // Clears a highlight a recycled holder may still carry.
            holder.container.setBackgroundColor(Color.TRANSPARENT)
        }
        // One shared no-op listener makes every row clickable. It also replaces any listener a
        // recycled holder carried.
        holder.itemView.setOnClickListener(EmptyClickListener)
    }

    object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // no action
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent only
        // supplies layout params.
        return PeriodViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.periods_list_item, parent, false))
    }

    /**
     * Must be called before the first bind or any set of rows.
     */
    fun setAstroClock(astroClock: PlanetaryHours) {
        this.astroClock = astroClock
    }

    /**
     * Shows the hours of [items] (one or more days, each closed by its marker) that pass [show].
     */
    fun setItems(items: List<HourModel>, show: (HourModel) -> Boolean = { true }) = setPeriods(ArrayList(items), show)

    class PeriodViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val orderNumber: TextView = view.findViewById<View>(R.id.times_order_number) as TextView
        val planet: TextView = view.findViewById<View>(R.id.timesPlanet) as TextView
        val interval: TextView = view.findViewById<View>(R.id.times_interval) as TextView
        val date: TextView = view.findViewById<View>(R.id.times_date) as TextView
        val sign: ImageView = view.findViewById<View>(R.id.times_sign) as ImageView
        val container: LinearLayout = view.findViewById<View>(R.id.itemContainer) as LinearLayout
    }
}
