/*
 * Turns a list of planetary hours into rows for a list view, keeping only hours whose planet is
 * named in a filter. populate, or its aliases saveSelection and loadEvents, must run before
 * anything is shown, since it fills the items list that getCount, getItem and getView all read.
 * Each row is a five-string array. getView parses that row's timestamp and period index back into
 * numbers, has astroClock format them, and picks a black planet icon by comparing the row's planet
 * name with string resources.
 */
package com.sollelix.astro.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sollelix.astro.R
import com.sollelix.astro.cache.HourModel
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.utils.CelestialNames
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import java.util.Calendar
import java.util.Date

/**
 * getView reads the lateinit astroClock, so it must be assigned before the first row is drawn, or
 * Kotlin throws an uninitialized-property error.
 */
class SettingsDialog(private val context: Context, private val viewMode: String) :
    ArrayAdapter<Array<String>>(context, 0) {
    /**
     * Null until populate runs; getCount reports 0 in that state.
     */
    private var items: ArrayList<Array<String>>? = null
    lateinit var astroClock: PlanetaryHours
    private var planetFilter: Array<String>? = null

    private val itemLayout = R.layout.periods_list_item

    init {
        getComponent().inject(this)
    }


    /**
     * Parses inputDate into a Calendar and uses its DAY_OF_WEEK, which runs from 1 for Sunday to 7
     * for Saturday, as the index into names, so names needs at least eight entries.
     */
    private fun weekdayName(inputDate: String): String {
        return CelestialNames.INSTANCE.names[DateTimeUtils.parseCalendarFromDate(inputDate)[Calendar.DAY_OF_WEEK]]
    }

    /**
     * Rebuilds items from scratch on each call, walking periods in order and, for each period, the
     * filter entries in order. One row is added per matching entry, so a planet listed twice in
     * the filter yields two rows for the same hour. For example, planets Sun, Moon, Sun with
     * filter [Sun] give rows whose index fields are "0" and "2".
     */
    fun populate(periods: ArrayList<HourModel>, filter: Array<String>?) {
        if (filter != null) {
            var f = false
            for (value in filter) {
                if (value != "") {
                    f = true
                    break
                }
            }

        }
        this.planetFilter = filter
        items = ArrayList()
        run {
            var t = 0
            while (t < periods.size) {
                for (planet in planetFilter!!) {
                    // start timestamp, period index, day name, hour type, hour planet
                    if (periods[t].hourPlanet == planet)
                        // The stored index is the position in periods, not in items; getView
                        // decodes it to format the time range.
                        items!!.add(
                            arrayOf(
                                periods[t].periodStartTimestamp, t.toString(),
                                weekdayName(periods[t].sideralDate)
                                , periods[t].hourType, periods[t].hourPlanet
                            )
                        )
                }
                t++
            }
        }
    }

    fun getItems(): ArrayList<Array<String>>? {
        return items
    }

    /**
     * These aliases behave exactly like populate, and loadSelection and events only return items.
     */
    fun saveSelection(periods: ArrayList<HourModel>, filter: Array<String>?) = populate(periods, filter)

    fun loadEvents(periods: ArrayList<HourModel>, filter: Array<String>?) = populate(periods, filter)

    fun loadSelection(): ArrayList<Array<String>>? = getItems()

    val events: ArrayList<Array<String>>?
        get() = getItems()

    override fun getItem(position: Int): Array<String> {
        return items!![position]
    }

    override fun getCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    /**
     * Every row reports id 0, so the list cannot tell rows apart by id.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Reuses convertView when one is given, keeping its ViewHolder in the view's tag so the child
     * lookups run once per inflated view.
     */
    override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        var view = convertView
        if (view == null) {
            view = View.inflate(context, itemLayout, null)
            holder = ViewHolder(view)
            view!!.tag = holder
        } else
            holder = view.tag as ViewHolder

        // The listener is replaced on each bind so it captures this row's index; a click sets the
        // calendar from DateTimeUtils.currentCalendar to that row's start timestamp.
        holder.container.setOnClickListener(View.OnClickListener {
            val curr = DateTimeUtils.currentCalendar
            curr.time = Date(items!![index][0].toLong())
        })
        if (index < count)

            // Skips the row whose period index is the last slot of periodHours. That view is
            // returned blank.
            if (astroClock.periodHours.size != Integer.decode(items!![index][1]) + 1) {

                // The row's start timestamp is loaded into a calendar and trimmed to the start of
                // its half day before it sets the week day and the date text.
                val interval = DateTimeUtils.currentCalendar
                interval.timeInMillis = java.lang.Long.parseLong(items!![index][0])
                // Zeroing HOUR keeps the AM/PM half, so a 15:40 start becomes 12:00 of that day.
                interval.set(Calendar.HOUR, 0)
                interval.set(Calendar.MINUTE, 0)
                interval.set(Calendar.SECOND, 0)
                interval.set(Calendar.MILLISECOND, 0)

                astroClock.syncWeekDay(interval)
                // The number shown is the row's position in items, not the hour's own order.
                holder.orderNumber.text = astroClock.formatHourIndex(index)
                holder.planet.text = items!![index][4]


                holder.date.text = DateTimeUtils.formatDate(Date(interval.timeInMillis))
                when (viewMode) {
                    PlanetaryHours.EventKeys.widget -> {
                        holder.interval.text = astroClock.formatPeriodRange(Integer.decode(items!![index][1])
                        )
                    }
                    else -> holder.interval.text = astroClock.formatPeriodRange(Integer.decode(items!![index][1]))
                }

                holder.date.setTextColor(Color.BLACK)
                holder.interval.setTextColor(Color.BLACK)
                holder.orderNumber.setTextColor(Color.BLACK)
                holder.planet.setTextColor(Color.BLACK)

                // Icons are picked by comparing the stored planet name with names from string
                // resources, so a name with another spelling leaves the sign showing whatever
                // drawable it already had.
                when {
                    items!![index][4] == context.resources.getString(R.string.moon) -> holder.sign
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_moon_black))
                    items!![index][4] == context.resources.getString(R.string.mars) -> holder.sign
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mars_black))
                    items!![index][4] == context.resources.getString(R.string.jupiter) -> holder.sign.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_jupiter_black)
                    )
                    items!![index][4] == context.resources.getString(R.string.venus) -> holder.sign
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_venus_black))
                    items!![index][4] == context.resources.getString(R.string.saturn) -> holder.sign
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_saturn_black))
                    items!![index][4] == context.resources.getString(R.string.sun) -> holder.sign
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_sun_black))
                    items!![index][4] == context.resources.getString(R.string.mercury) -> holder.sign.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_mercury_black)
                    )
                }
            } else {
                // A recycled view would still show another row's texts and icon.
                for (text in arrayOf(holder.orderNumber, holder.planet, holder.interval, holder.date)) text.text = ""
                holder.sign.setImageDrawable(null)
            }
        return view
    }

    /**
     * Caches the six child views of periods_list_item, the same ids that HoursAdapter's holder
     * reads.
     */
    private class ViewHolder internal constructor(view: View) {
        val orderNumber: TextView = view.findViewById<View>(R.id.times_order_number) as TextView
        val planet: TextView = view.findViewById<View>(R.id.timesPlanet) as TextView
        val interval: TextView = view.findViewById<View>(R.id.times_interval) as TextView
        val date: TextView = view.findViewById<View>(R.id.times_date) as TextView
        val sign: ImageView = view.findViewById<View>(R.id.times_sign) as ImageView
        val container: LinearLayout = view.findViewById<View>(R.id.itemContainer) as LinearLayout
    }
}
