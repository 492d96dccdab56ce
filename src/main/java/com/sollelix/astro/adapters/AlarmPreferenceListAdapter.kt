/*
 * Builds the rows of an alarm settings list for a ListView from one AlarmConfig. The constructor
 * reads the system alarm tones once into two parallel arrays, one of titles and one of URIs, then
 * calls buildItems. buildItems turns each alarm field into an AlarmPreference that holds a key, a
 * title, a summary, the choice labels and the current value. getView draws BOOLEAN rows as a
 * checked item and every other type as a two-line title and summary item. updateAlarm rebuilds the
 * same rows from a changed alarm.
 */
package com.sollelix.astro.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.RingtoneManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sollelix.astro.R
import com.sollelix.astro.activities.AlarmPreferencesActivity
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.utils.AlarmPreference
import com.sollelix.astro.utils.AlarmPreference.PreferenceType
import com.sollelix.astro.utils.CelestialNames
import java.util.Calendar

class AlarmPreferenceListAdapter(private val context: Context, alarm: AlarmConfig) : BaseAdapter() {
    /**
     * Indexed by alarm.scope, so scope 1 shows the DAY label; a scope outside 0..2 throws when the
     * rows are built.
     */
    private val dayNightLabels: Array<String> = arrayOf(
        AlarmConfig.Scope.ALL.toString(),
        AlarmConfig.Scope.DAY.toString(),
        AlarmConfig.Scope.NIGHT.toString())

    /**
     * Offered instead of dayNightLabels when day/night is off; it has no ALL entry, so its indexes
     * do not line up with scope values.
     */
    private val dayNightChoices: Array<String> = arrayOf(
        AlarmConfig.Scope.DAY.toString(),
        AlarmConfig.Scope.NIGHT.toString())

    /**
     * Indexed by alarm.interval, so interval 0 shows HOUR and interval 1 shows SUN.
     */
    private val planetLabels: Array<String> = arrayOf(
        AlarmConfig.Interval.HOUR.toString(),
        AlarmConfig.Interval.SUN.toString(),
        AlarmConfig.Interval.MOON.toString(),
        AlarmConfig.Interval.MARS.toString(),
        AlarmConfig.Interval.MERCURY.toString(),
        AlarmConfig.Interval.JUPITER.toString(),
        AlarmConfig.Interval.VENUS.toString(),
        AlarmConfig.Interval.SATURN.toString())


    /**
     * The only choice offered for the hour master when day/night is off.
     */
    private val hourChoices: Array<String> = arrayOf(AlarmConfig.Interval.HOUR.toString())

    /**
     * Indexed by alarm.occurrence, so 0 shows EVERY and 3 shows THIRD.
     */
    private val occurrenceChoices: Array<String> = arrayOf(
        AlarmConfig.Occurrence.EVERY.toString(),
        AlarmConfig.Occurrence.FIRST.toString(),
        AlarmConfig.Occurrence.SECOND.toString(),
        AlarmConfig.Occurrence.THIRD.toString(),
        AlarmConfig.Occurrence.FOURTH.toString(),
        AlarmConfig.Occurrence.FIFTH.toString(),
        AlarmConfig.Occurrence.SIXTH.toString(),
        AlarmConfig.Occurrence.SEVENTH.toString(),
        AlarmConfig.Occurrence.EIGHTH.toString(),
        AlarmConfig.Occurrence.NINTH.toString(),
        AlarmConfig.Occurrence.TENTH.toString(),
        AlarmConfig.Occurrence.ELEVENTH.toString(),
        AlarmConfig.Occurrence.TWELFTH.toString())

    /**
     * Each label is the Offset text with the localized minutes suffix appended, the same format as
     * the notify-before summary.
     */
    private val offsetLabels: Array<String> = arrayOf(
        AlarmConfig.Offset.ZERO_PERIOD.toString() + context.resources.getString(R.string.min),
        AlarmConfig.Offset.FIRST_PERIOD.toString() + context.resources.getString(R.string.min),
        AlarmConfig.Offset.SECOND_PERIOD.toString() + context.resources.getString(R.string.min),
        AlarmConfig.Offset.THIRD_PERIOD.toString() + context.resources.getString(R.string.min)
    )

    /**
     * Cleared and refilled by buildItems; getCount, getItem and getView all read it by position.
     */
    private var items: MutableList<AlarmPreference> = ArrayList()

    /**
     * Parallel with toneUris: index i names the same tone in both arrays.
     */
    private val toneTitles: Array<String>
    /**
     * Public, and getTones returns this same array, so a caller can map a picked title index to
     * its URI string.
     */
    val toneUris: Array<String>

    init {

        // Restricting the type to alarms makes the cursor list only alarm tones.
        val manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_ALARM)
        val cursor = manager.cursor

        // Index 0 is reserved for the "silent" choice
        toneTitles = Array(cursor.count + 1) { _ -> "" }
        // Cursor row n is stored at index n + 1. For example, 3 tones give arrays of size 4 with
        // the tones at 1..3.
        toneTitles[0] = context.getString(R.string.silent)
        toneUris = Array(cursor.count + 1) { _ -> "" }
        // The silent entry's URI is empty, which matches the empty-URI check that buildItems uses
        // to pick the silent title.
        toneUris[0] = ""
        // moveToFirst returns false on an empty cursor, so with no tones both arrays hold only the
        // silent entry.
        if (cursor.moveToFirst()) {
            do {
                // cursor.position is zero-based, so the + 1 skips the silent slot.
                toneTitles[cursor.position + 1] = manager.getRingtone(cursor.position)
                    .getTitle(context)
                toneUris[cursor.position + 1] =
                    manager.getRingtoneUri(cursor.position).toString()
            } while (cursor.moveToNext())
        }
        // The titles and URIs are already copied out, so the cursor is not needed after this
        // point.
        cursor.close()

        // Must run after the tone arrays are filled, because the tone row reads toneTitles.
        buildItems(alarm)
    }

    /**
     * Clears the list and rebuilds it, so calling it again refreshes the rows from a changed
     * alarm. The row order is fixed: active, name, day/night, hour master, day master, time, days,
     * every, notify-before, difficulty, tone,
     * vibrate. getItemId returns the position, so ids follow this order. enabled and vibrate are
     * asserted non-null, so a null value throws here.
     */
    fun buildItems(alarm: AlarmConfig) {
        items.clear()

        // The checkbox state goes in the fifth argument, the slot that getView casts to Boolean
        // for BOOLEAN rows.
        items.add(
            AlarmPreference(
                AlarmPreference.PreferenceKey.ALARM_ACTIVE,
                context.getString(R.string.active),
                null,
                null,
                alarm.enabled!!,
                null,
                null,
                null,
                null,
                PreferenceType.BOOLEAN)
        )

        // The window text is used as both summary and value; the !! throws if getAlarmWindowText
        // returns null.
        items.add(
            AlarmPreference(
                AlarmPreference.PreferenceKey.ALARM_NAME,
                context.getString(R.string.alarm_title),
                alarm.getAlarmWindowText(),
                null,
                alarm.getAlarmWindowText()!!,
                null,
                null,
                null,
                null,
                PreferenceType.STRING)
        )

        // Assigned in exactly one branch below and added after the day/night row, so the row order
        // is the same either way.
        val hourMaster : AlarmPreference

        // Both branches add a day/night row and an hour-master row and differ only in the choice
        // arrays they pass. Summaries always come from the full label arrays.
        if (AlarmPreferencesActivity.isDayNightEnabled()) {
            items.add(
                AlarmPreference(
                    AlarmPreference.PreferenceKey.ALARM_DAY_NIGHT,
                    context.getString(R.string.day_night),
                    dayNightLabels[alarm.scope],
                    dayNightLabels,
                    null,
                    null,
                    dayNightLabels[alarm.scope],
                    null,
                    null,
                    PreferenceType.LIST)
            )
            hourMaster = AlarmPreference(
                    AlarmPreference.PreferenceKey.ALARM_HOUR_MASTER,
                    context.getString(R.string.hours_master),
                    planetLabels[alarm.interval],
                    planetLabels,
                    null,
                    null,
                    null,
                    planetLabels[alarm.interval],
                    null,
                    PreferenceType.LIST)
        } else {
            // The summary still uses dayNightLabels, so scope 0 shows ALL even though only DAY and
            // NIGHT are offered as choices.
            items.add(
                    AlarmPreference(
                        AlarmPreference.PreferenceKey.ALARM_DAY_NIGHT,
                        context.getString(R.string.day_night),
                        dayNightLabels[alarm.scope],
                        dayNightChoices,
                        null,
                        null,
                        dayNightLabels[alarm.scope],
                        null,
                        null,
                        PreferenceType.LIST)
            )
            // Only HOUR can be picked here, yet the summary can still show any planet label taken
            // from planetLabels.
            hourMaster = AlarmPreference(
                    AlarmPreference.PreferenceKey.ALARM_HOUR_MASTER,
                    context.getString(R.string.hours_master),
                    planetLabels[alarm.interval],
                    hourChoices,
                    null,
                    null,
                    null,
                    planetLabels[alarm.interval],
                    null,
                    PreferenceType.LIST)
        }
        items.add(hourMaster)

        // alarm.period indexes CelestialNames names for both the summary and the value, which goes
        // in the last value slot.
        items.add(
                AlarmPreference(
                    AlarmPreference.PreferenceKey.ALARM_DAY_MASTER,
                    context.getString(R.string.days_master),
                    CelestialNames.INSTANCE.names[alarm.period],
                    CelestialNames.INSTANCE.names,
                    null,
                    null,
                    null,
                    null,
                    CelestialNames.INSTANCE.names[alarm.period],
                    PreferenceType.LIST)
        )

        // Zero-padded 24-hour text, so 7:05 in the evening shows 19:05. TIME rows carry no choices
        // and no value.
        items.add(AlarmPreference(AlarmPreference.PreferenceKey.ALARM_TIME, context.getString(R.string.alarm_time),
            String.format("%02d:%02d", alarm.time.get(Calendar.HOUR_OF_DAY), alarm.time.get(Calendar.MINUTE)),
            null, null, null, null, null, null, PreferenceType.TIME))

        // Weekday order, as the activity checks the days by their ordinal.
        items.add(AlarmPreference(AlarmPreference.PreferenceKey.ALARM_REPEAT, context.getString(R.string.alarm_days),
            AlarmConfig.Weekday.values().filter { it in alarm.days }.joinToString(", "),
            AlarmConfig.Weekday.values().map { it.toString() }.toTypedArray(), null, null, null, null, null,
            PreferenceType.MULTIPLE_LIST))

        // The current occurrence label goes in the sixth argument, a slot that no other row uses.
        items.add(AlarmPreference(AlarmPreference.PreferenceKey.ALARM_EVERY, context.getString(R.string.every),
            occurrenceChoices[alarm.occurrence], occurrenceChoices, null, occurrenceChoices[alarm.occurrence],
            null, null, null, PreferenceType.LIST))

        // The value slot holds the raw offset, while the summary appends the minutes suffix to it.
        items.add(AlarmPreference(AlarmPreference.PreferenceKey.ALARM_NOTIFY_BEFORE, context.getString(R.string.announce_before),
            alarm.offset + context.getString(R.string.min), offsetLabels, alarm.offset, null, null, null, null,
            PreferenceType.LIST))

        // The choices are every Difficulty in declaration order, and the current difficulty itself
        // goes in the value slot.
        items.add(AlarmPreference(AlarmPreference.PreferenceKey.ALARM_DIFFICULTY, context.getString(R.string.difficulty),
            alarm.difficulty.toString(), AlarmConfig.Difficulty.values().map { it.toString() }.toTypedArray(),
            alarm.difficulty, null, null, null, null, PreferenceType.LIST))

        val uri = Uri.parse(alarm.getRingtoneUri())
        // A URI that matches no tone can give a null tone, which the check below handles.
        val tone = RingtoneManager.getRingtone(context, uri)

        // Falls back to the silent entry's title and leaves the value null when there is no tone
        // or the stored URI is empty.
        if (tone == null ||
            alarm.getRingtoneUri().equals("", ignoreCase = true)
        ) {
            items.add(AlarmPreference(
                AlarmPreference.PreferenceKey.ALARM_TONE,
                context.getString(R.string.ringtone),
                toneTitles[0],
                toneTitles,
                null,
                null,
                null,
                null,
                null,
                PreferenceType.LIST)
            )
        } else {
            // Shows the tone's own title, with the stored URI string as the value.
            items.add(AlarmPreference(
                AlarmPreference.PreferenceKey.ALARM_TONE,
                context.getString(R.string.ringtone),
                tone.getTitle(context),
                toneTitles,
                alarm.getRingtoneUri(),
                null,
                null,
                null,
                null,
                PreferenceType.LIST)
            )
        }

        // The vibrate flag is asserted non-null, so a null value throws while the rows are built.
        items.add(AlarmPreference(
            AlarmPreference.PreferenceKey.ALARM_VIBRATE,
            context.getString(R.string.vibration),
            null,
            null,
            alarm.vibrate!!,
            null,
            null,
            null,
            null,
            PreferenceType.BOOLEAN)
        )
    }

    /**
     * Same as buildItems: the rows are replaced in place from the given alarm.
     */
    fun updateAlarm(alarm: AlarmConfig) = buildItems(alarm)

    /**
     * Returns the toneUris array itself, not a copy, so changes made through it are visible in the
     * adapter.
     */
    fun getTones(): Array<String> = toneUris

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Chooses the layout by the row's PreferenceType and fills it from the AlarmPreference at this
     * position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return when ((getItem(position) as AlarmPreference).type) {
            PreferenceType.BOOLEAN -> {

                val result =
                    if (convertView != null && convertView.id == android.R.layout.simple_list_item_checked)
                        convertView
                    else
                        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, null)

                // The text1 view of simple_list_item_checked is a CheckedTextView, so this cast
                // holds for this layout.
                val text = result.findViewById<TextView>(android.R.id.text1) as CheckedTextView
                text.text = (getItem(position) as AlarmPreference).title
                text.typeface = Typeface.create(context.getString(R.string.main_font), Typeface.BOLD)
                // buildItems places a non-null Boolean here for both BOOLEAN rows; any other value
                // type would throw ClassCastException.
                text.isChecked = (getItem(position) as AlarmPreference).value as Boolean
                text.setTextColor(Color.BLACK)
                text.checkMarkDrawable = ContextCompat.getDrawable(
                    parent.context,
                    R.drawable.chk_black_selector
                )
                // setHeight takes pixels, so the row is 180 px tall whatever the screen density.
                text.height = 180
                result
            }

            // Every non-boolean type shares the two-line layout: a bold title in text1 and a
            // normal-weight summary in text2.
            PreferenceType.INTEGER, PreferenceType.STRING, PreferenceType.LIST, PreferenceType.MULTIPLE_LIST, PreferenceType.TIME -> {

                val view =
                    if (convertView != null && convertView.id == android.R.layout.simple_list_item_2)
                        convertView
                    else
                        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null)

                (view.findViewById<View>(android.R.id.text1) as TextView).text =
                    (getItem(position) as AlarmPreference).title
                (view.findViewById<View>(android.R.id.text1) as TextView).typeface =
                    Typeface.create(parent.context.getString(R.string.main_font), Typeface.BOLD)
                (view.findViewById<View>(android.R.id.text1) as TextView).setTextColor(Color.BLACK)

                (view.findViewById<View>(android.R.id.text2) as TextView).typeface =
                    Typeface.create(parent.context.getString(R.string.main_font), Typeface.NORMAL)
                (view.findViewById<View>(android.R.id.text2) as TextView).text =
                    (getItem(position) as AlarmPreference).summary
                (view.findViewById<View>(android.R.id.text2) as TextView).setTextColor(Color.BLACK)

                view
            }

            else -> {
                // Any PreferenceType not named above gets the same two-line title and summary row.
                val view =
                    if (convertView != null && convertView.id == android.R.layout.simple_list_item_2)
                        convertView
                    else
                        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null)

                (view.findViewById<View>(android.R.id.text1) as TextView).text =
                    (getItem(position) as AlarmPreference).title
                (view.findViewById<View>(android.R.id.text1) as TextView).typeface =
                    Typeface.create(parent.context.getString(R.string.main_font), Typeface.BOLD)
                (view.findViewById<View>(android.R.id.text1) as TextView).setTextColor(Color.BLACK)
                (view.findViewById<View>(android.R.id.text2) as TextView).typeface =
                    Typeface.create(parent.context.getString(R.string.main_font), Typeface.NORMAL)
                (view.findViewById<View>(android.R.id.text2) as TextView).text =
                    (getItem(position) as AlarmPreference).summary
                (view.findViewById<View>(android.R.id.text2) as TextView).setTextColor(Color.BLACK)

                view
            }
        }
    }
}
