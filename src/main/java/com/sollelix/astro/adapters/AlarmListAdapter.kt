/*
 * Binds AlarmConfig entries to rows with an active checkbox, a time text and a days text. Ticking
 * a box writes the new state into that AlarmConfig and then sends an explicit broadcast to
 * AlarmBootServiceBC so the alarm receiver can act on it. The alarm list starts empty.
 */
package com.sollelix.astro.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.sollelix.astro.R
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.receivers.AlarmBootServiceBC

class AlarmListAdapter(private val context: Context): BaseAdapter() {

    private var alarms: List<AlarmConfig> = ArrayList()

    fun refresh() {

    }

    override fun getCount(): Int  = alarms.size

    override fun getItem(position: Int): Any  = alarms[position]


    /**
     * Row ids are just positions, so they change when the list order changes.
     */
    override fun getItemId(position: Int): Long  = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // A recycled row is reused as is; every field below is rebound so no stale values remain.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.alarm_list_item, null)
        val alarm = getItem(position) as AlarmConfig

        with(view!!.findViewById<CheckBox>(R.id.checkBox_alarm_active)) {

            // A config whose enabled is null throws here.
            isChecked = alarm.enabled!!
            // The position is stored on the box so the click handler looks up the row it currently
            // shows.
            tag = position

            setOnClickListener {

                if(it.id == R.id.checkBox_alarm_active) {

                    val box = it as CheckBox
                    val tag = box.tag as Int
                    val item = getItem(tag) as AlarmConfig

                    // By the time the click fires, isChecked already holds the toggled state.
                    item.enabled = box.isChecked

                    // Notify the alarm receiver of the change
                    val intent = Intent(this@AlarmListAdapter.context, AlarmBootServiceBC::class.java)
                    // A null permission means the broadcast does not require receivers to hold a
                    // permission.
                    this@AlarmListAdapter.context.sendBroadcast(intent, null)
                }
            }
        }

        with(view.findViewById<TextView>(R.id.textView_alarm_time)) {
            text = alarm.alarmWindowText
        }

        with(view.findViewById<TextView>(R.id.textView_alarm_days)) {
            text = alarm.describe()
        }

        return view
    }
}
