/*
 * Shows each AlarmConfig as one RecyclerView row with an enable checkbox, the alarm window text
 * and a day description. Replacing the list redraws every row. Each bound row sends its own alarm
 * to one of three callbacks: a checkbox tap goes to the enable listener, a long press to the
 * delete listener, and a plain tap to the click listener. The three listeners are lateinit, so
 * they must be set before any row is touched, or the first tap throws
 * UninitializedPropertyAccessException.
 */
package com.sollelix.astro.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollelix.astro.R
import com.sollelix.astro.alarm.AlarmConfig

class AlarmAdapter : RecyclerView.Adapter<AlarmAdapter.AlarmViewHolder>() {

    var alarms: List<AlarmConfig> = ArrayList()
        set(alarms) {
            field = alarms
            // Every assignment, including one through setItems, redraws all rows at once; old and
            // new lists are not compared.
            notifyDataSetChanged()
        }

    public lateinit var enableListener: (AlarmConfig) -> Unit

    public lateinit var clickListener: (AlarmConfig) -> Unit

    public lateinit var deleteListener: (AlarmConfig) -> Unit

    fun setItems(items: List<AlarmConfig>) {
        alarms = items
    }

    fun setOnAlarmClickListener(listener: (AlarmConfig) -> Unit) {
        clickListener = listener
    }

    fun setOnDeleteListener(listener: (AlarmConfig) -> Unit) {
        deleteListener = listener
    }

    fun setOnToggleListener(listener: (AlarmConfig) -> Unit) {
        enableListener = listener
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): AlarmViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.alarm_list_item, viewGroup, false)

        return AlarmViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return alarms.size
    }

    override fun onBindViewHolder(viewHolder: AlarmViewHolder, position: Int) {
        // The alarm is captured by the listeners below, so a recycled holder always acts on the
        // alarm it was last bound to.
        val alarm = alarms[position]

        val checkBox = viewHolder.checkBox
        // A null enabled value shows as unchecked.
        checkBox.isChecked = alarm.enabled ?: false
        val timeView = viewHolder.timeView
        timeView.text = alarm.getAlarmWindowText()
        val daysView = viewHolder.daysView
        daysView.text = alarm.describe()

        checkBox.setOnClickListener {
            // The alarm object is changed in place before the listener runs, so the list's own
            // item already carries the new state.
            alarm.enabled = checkBox.isChecked

            enableListener(alarm)
        }

        viewHolder.itemView.setOnLongClickListener {
            deleteListener(alarm)
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }

        viewHolder.itemView.setOnClickListener { clickListener(alarm) }
    }

    /**
     * Looks up the three child views once per inflated row instead of on every bind.
     */
    class AlarmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox
        val timeView: TextView
        val daysView: TextView

        init {
            checkBox = itemView.findViewById(R.id.checkBox_alarm_active)
            timeView = itemView.findViewById(R.id.textView_alarm_time)
            daysView = itemView.findViewById(R.id.textView_alarm_days)
        }
    }
}
