/*
 * Robolectric tests that drive StartActivity's alarm tab and the AlarmPreferencesActivity editor
 * against the dao from AlarmViewModel. They cover creating, renaming, toggling and deleting
 * alarms, choosing offset, time and weekdays, saving as the editor closes, and picking a tone
 * twice. Database work runs on other threads, so helpers seed through an executor, read with
 * blockingGet and poll with waitFor. Editor results are handed back to the start screen by hand
 * with receiveResult.
 */
package com.sollelix.astro.alarms

import android.app.Activity
import android.app.AlarmManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollelix.astro.R
import com.sollelix.astro.activities.AlarmPreferencesActivity
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.alarm.AlarmConfig
import com.sollelix.astro.alarm.AlarmDao
import com.sollelix.astro.fragments.alarm.AlarmViewModel
import com.sollelix.astro.utils.AlarmPreference.PreferenceKey
import com.sollelix.astro.utils.AlarmPreference
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.prefs.TimeZonePref
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Calendar
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class AlarmsTest {

    /**
     * Lazy, so the dao is only taken from a new AlarmViewModel when a test first needs it.
     */
    private val dao: AlarmDao by lazy { AlarmViewModel().alarmDao }

    /**
     * Blocks the test thread until the query emits; each call reads the table afresh.
     */
    private fun stored(): List<AlarmConfig> = dao.findAll().subscribeOn(Schedulers.io()).blockingGet()

    /**
     * The more block runs after the name is set, so it can override any field, including the name.
     */
    private fun seed(name: String, more: AlarmConfig.() -> Unit = {}): AlarmConfig {
        val alarm = AlarmConfig().apply { alarmWindowText = name }.apply(more)
        Executors.newSingleThreadExecutor().submit { dao.insert(alarm) }.get()
        // Returns the row read back, which carries the stored id, on the premise that the newest
        // insert reads last.
        return stored().last()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // Ten-second deadline. Each pass idles the main looper, checks the condition, then sleeps
        // 20 ms so background threads can move on.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The message names the awaited condition, so a timeout says what never happened.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(20)
        }
    }

    private fun openAlarmTab(): StartActivity {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Setting the selected id fires the tab listener; the idle then lets its fragment
        // transaction run.
        start.findViewById<BottomNavigationView>(R.id.start_tabs).selectedItemId = R.id.tab_alarm
        shadowOf(Looper.getMainLooper()).idle()
        return start
    }

    private fun <T : ViewGroup> laidOut(list: T): T {
        // An explicit measure and layout at 480 by 1600 px makes the RecyclerView bind its visible
        // rows, so childCount reflects them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return list
    }

    private fun rowViews(start: Activity): List<View> {
        val list = laidOut(start.findViewById<RecyclerView>(R.id.alarm_recycler))
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The tests compare this text with the names they stored.
     */
    private fun rows(start: Activity) = rowViews(start).map { it.findViewById<TextView>(R.id.textView_alarm_time).text.toString() }

    /**
     * The empty view is the one shown while no alarm is listed.
     */
    private fun emptyShown(start: Activity) = start.findViewById<View>(android.R.id.empty).visibility == View.VISIBLE

    private fun editor(intent: Intent): AlarmPreferencesActivity {
        val editor = Robolectric.buildActivity(AlarmPreferencesActivity::class.java, intent).setup().get()
        // The editor's adapter appears only after its load, so rows are clicked only once it
        // exists.
        waitFor("editor filled") { editor.adapter != null }
        return editor
    }

    private fun row(editor: AlarmPreferencesActivity, key: PreferenceKey): Pair<ListView, Int> {
        val list = editor.findViewById<ListView>(R.id.preference_list)
        // Rows are found by preference key, not position; first() throws if no row has the key.
        return list to (0 until list.adapter.count).first { (list.adapter.getItem(it) as AlarmPreference).key == key }
    }

    private fun clickRow(editor: AlarmPreferencesActivity, key: PreferenceKey) {
        val (list, pos) = row(editor, key)
        // The position doubles as the row id.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
    }

    private fun summary(editor: AlarmPreferencesActivity, key: PreferenceKey): String {
        val (list, pos) = row(editor, key)
        // text2 is the row's summary, the value the editor shows for that preference.
        return list.adapter.getView(pos, null, list).findViewById<TextView>(android.R.id.text2).text.toString()
    }

    private fun setName(editor: AlarmPreferencesActivity, name: String) {
        clickRow(editor, PreferenceKey.ALARM_NAME)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets work posted by the OK button finish before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Save in the editor, then hand its result back to the screen that opened it. */
    private fun save(editor: AlarmPreferencesActivity, start: StartActivity, intent: Intent) {
        editor.findViewById<View>(R.id.save_button).performClick()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // The editor's own result data is not passed on: the start screen gets null data and must
        // reload from the table.
        shadowOf(start).receiveResult(intent, Activity.RESULT_OK, null)
    }

    @Test
    fun createsAnAlarmThroughTheEditorAndListsIt() {
        val start = openAlarmTab()
        // The table starts empty, so the empty view shows first.
        waitFor("empty view") { emptyShown(start) }
        start.findViewById<View>(R.id.new_alarm).performClick()
        val intent = shadowOf(start).nextStartedActivityForResult.intent
        assertEquals(AlarmPreferencesActivity::class.java.name, intent.component!!.className)
        // A new alarm is opened without the alarm id extra.
        assertFalse(intent.hasExtra("alarm"))

        val editor = editor(intent)
        setName(editor, "Venus rising")
        save(editor, start, intent)
        waitFor("row listed") { rows(start) == listOf("Venus rising") }
        assertFalse(emptyShown(start))
        // The created alarm is stored with the ALARM kind.
        assertEquals(AlarmConfig.Kind.ALARM.ordinal, stored().single().kind)
    }

    @Test
    fun editsTheTappedAlarmInPlace() {
        // no ringtone or offset: the NOT NULL columns take ""
        val id = seed("Mars hour") { ringtoneUri = null; offset = null }.id
        val start = openAlarmTab()
        waitFor("row listed") { rows(start) == listOf("Mars hour") }
        rowViews(start)[0].performClick()
        val intent = shadowOf(start).nextStartedActivityForResult.intent
        // The row click passes the stored id under the alarm extra; 0 would mean the extra is
        // missing.
        assertEquals(id, intent.getIntExtra("alarm", 0))

        val editor = editor(intent)
        setName(editor, "Jupiter hour")
        // Flips enabled from its seeded value, which starts true (see
        // rowBoxSwitchesTheAlarmOffAndOn), to false.
        clickRow(editor, PreferenceKey.ALARM_ACTIVE)
        // another write to the table while editing leaves the edits alone
        seed("Moon hour")
        // Twenty-five idle-and-sleep passes, about 500 ms, give anything watching the table time
        // to react before saving.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        save(editor, start, intent)

        // Both rows are listed, the renamed one ahead of the newly seeded one.
        waitFor("row renamed") { rows(start) == listOf("Jupiter hour", "Moon hour") }
        val alarm = stored().first()
        assertEquals(id, alarm.id)
        assertEquals(false, alarm.enabled)
        // The null ringtone was stored as an empty string.
        assertEquals("", alarm.ringtoneUri)
    }

    @Test
    fun rowBoxSwitchesTheAlarmOffAndOn() {
        seed("Sun hour")
        val start = openAlarmTab()
        waitFor("row listed") { rows(start).size == 1 }
        val box = rowViews(start)[0].findViewById<CheckBox>(R.id.checkBox_alarm_active)
        // A seeded alarm starts enabled.
        assertTrue(box.isChecked)

        box.performClick()
        // The click writes in the background, so the test polls the table.
        waitFor("stored off") { stored().single().enabled == false }
        // Row views are fetched again after the write, since the list may have rebound them.
        assertFalse(rowViews(start)[0].findViewById<CheckBox>(R.id.checkBox_alarm_active).isChecked)

        rowViews(start)[0].findViewById<CheckBox>(R.id.checkBox_alarm_active).performClick()
        waitFor("stored on") { stored().single().enabled == true }
    }

    @Test
    fun longPressDeletesOnlyAfterConfirming() {
        seed("Saturn hour")
        val start = openAlarmTab()
        waitFor("row listed") { rows(start).size == 1 }

        rowViews(start)[0].performLongClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        // After NEGATIVE the alarm must still be stored.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, stored().size)

        rowViews(start)[0].performLongClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // POSITIVE deletes; the test waits until the list is empty and the empty view shows.
        waitFor("row gone") { rows(start).isEmpty() && emptyShown(start) }
        assertTrue(stored().isEmpty())
    }

    @Test
    fun editorStoresTheChosenOffsetTimeAndAtLeastOneWeekday() {
        val start = openAlarmTab()
        start.findViewById<View>(R.id.new_alarm).performClick()
        val intent = shadowOf(start).nextStartedActivityForResult.intent
        val editor = editor(intent)

        clickRow(editor, PreferenceKey.ALARM_NOTIFY_BEFORE)
        // Choice 2 of the offset list is expected to read "10 min".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("10 min", summary(editor, PreferenceKey.ALARM_NOTIFY_BEFORE))

        // the picker opens at the stored time
        val now = summary(editor, PreferenceKey.ALARM_TIME)
        clickRow(editor, PreferenceKey.ALARM_TIME)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming without a change keeps the summary, so the picker opened at the stored time.
        assertEquals(now, summary(editor, PreferenceKey.ALARM_TIME))
        clickRow(editor, PreferenceKey.ALARM_TIME)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(7, 30) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Hours get a leading zero: 7:30 shows as "07:30".
        assertEquals("07:30", summary(editor, PreferenceKey.ALARM_TIME))

        clickRow(editor, PreferenceKey.ALARM_REPEAT)
        val days = ShadowAlertDialog.getLatestAlertDialog()
        // The weekday list must be laid out before clickOnItem can reach its rows.
        laidOut(days.listView)
        // Each of the seven days is clicked once in order; the checks below expect Saturday alone
        // to remain.
        for (day in 0..6) shadowOf(days).clickOnItem(day)
        // Closing with cancel still keeps the clicked days, as the summary check shows.
        days.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AlarmConfig.Weekday.SATURDAY.toString(), summary(editor, PreferenceKey.ALARM_REPEAT))
        save(editor, start, intent)

        waitFor("stored") { stored().size == 1 }
        // The offset is stored as the string "10".
        assertEquals("10", stored().single().offset)
        assertEquals(listOf(AlarmConfig.Weekday.SATURDAY), stored().single().days)
        // Only the hour and minute of the stored Calendar are compared.
        assertEquals(listOf(7, 30), stored().single().time.let { listOf(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) })
    }

    @Test
    fun anEditSavedAsTheEditorClosesIsStoredAndScheduled() {
        // A place and zone are stored first; the test expects an alarm to be scheduled from them.
        AppPreferences.settings.lat = 52.52
        AppPreferences.settings.lon = 13.40
        TimeZonePref.Companion.timeZone = "Europe/Berlin"
        val app = RuntimeEnvironment.getApplication()
        // Seeded disabled, so any scheduled alarm can only come from this edit.
        val id = seed("Venus hour") { interval = AlarmConfig.Interval.VENUS.ordinal; enabled = false }.id
        val screen = Robolectric.buildActivity(AlarmPreferencesActivity::class.java,
            Intent(app, AlarmPreferencesActivity::class.java).putExtra("alarm", id)).setup()
        waitFor("editor filled") { screen.get().adapter != null }
        clickRow(screen.get(), PreferenceKey.ALARM_ACTIVE)
        screen.get().findViewById<View>(R.id.save_button).performClick()
        // The editor is torn down right after the save click, so storing and scheduling have to
        // complete after it is destroyed.
        screen.pause().stop().destroy()

        waitFor("stored on") { stored().single().enabled == true }
        // Any alarm pending in the shadow AlarmManager counts.
        waitFor("scheduled") { shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm() != null }
    }

    @Test
    fun aToneIsPickedAgainAfterLeavingTheEditorAndComingBack() {
        // players fail as Android's do once released
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE) }
        // No intent is given, so the editor opens a new alarm.
        val screen = Robolectric.buildActivity(AlarmPreferencesActivity::class.java).setup()
        waitFor("editor filled") { screen.get().adapter != null }
        clickRow(screen.get(), PreferenceKey.ALARM_TONE)
        // Picks choice 0, the first tone offered.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // Pause and resume come between the two picks; with EMULATE, a player used after release
        // would fail as on a device.
        screen.pause().resume()
        clickRow(screen.get(), PreferenceKey.ALARM_TONE)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // After coming back, the second pick still works and the summary reads the silent label.
        assertEquals(screen.get().getString(R.string.silent), summary(screen.get(), PreferenceKey.ALARM_TONE))
    }
}
