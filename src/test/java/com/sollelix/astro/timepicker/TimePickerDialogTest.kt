/*
 * One test opens TimePickerDialog2 with a listener that records each call as text, then shows it
 * twice: once closed with Done after setting 7:45, and once with Cancel. The calls must arrive in
 * that order and close the dialog each time. The other test saves the wheel time picker's state,
 * sends it through a real Parcel and restores it into a new picker.
 */
package com.sollelix.astro.timepicker

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import com.sollelix.astro.R
import com.sollelix.astro.utils.TimePicker as WheelTimePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimePickerDialogTest {

    @Test
    fun doneReportsThePickedTimeAndCancelReportsCancel() {
        val heard = ArrayList<String>()
        val dialog = TimePickerDialog2(RuntimeEnvironment.getApplication(), "Wake at",
            object : TimePickerDialog2.TimePickerListener {
                override fun onTimeSelected(hour: Int, minute: Int) { heard.add("$hour:$minute") }
                override fun onCancel() { heard.add("cancel") }
            })
        dialog.showAtCurrentTime()
        assertTrue(dialog.isShowing)
        assertEquals("Wake at", dialog.findViewById<TextView>(R.id.tvHeaderTitle).text.toString())
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        // Sets the platform TimePicker inside the dialog; the listener then reports "7:45", with
        // the minute written without padding.
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 45 }
        dialog.findViewById<View>(R.id.tvHeaderDone).performClick()
        assertFalse(dialog.isShowing)

        // The same dialog object is shown again and must still report to the same listener.
        dialog.showAtCurrentTime()
        dialog.findViewById<View>(R.id.tvHeaderCancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("7:45", "cancel"), heard)
    }

    @Test
    fun theWheelPickerGetsItsTimeBackAfterItsStateWasParcelled() {
        // Both pickers share this id, since hierarchy state is saved and restored by view id.
        fun picker() = WheelTimePicker(RuntimeEnvironment.getApplication()).apply { id = R.id.timePicker }
        val saved = SparseArray<Parcelable>()
        picker().apply { currentHour = 7; currentMinute = 45 }.saveHierarchyState(saved)
        val parcel = Parcel.obtain()
        // Writing the state to a Parcel and reading it back tests the picker's real saved-state
        // class instead of the object kept in memory.
        Bundle().apply { putSparseParcelableArray("views", saved) }.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The class loader lets the bundle rebuild the picker's own saved-state class when it
        // unparcels.
        val restored = Bundle.CREATOR.createFromParcel(parcel).apply { classLoader = WheelTimePicker::class.java.classLoader }
        // The new picker starts at 0:00, so 7:45 can only come from the restored state.
        val again = picker().apply { currentHour = 0; currentMinute = 0 }
        again.restoreHierarchyState(restored.getSparseParcelableArray("views"))
        assertEquals(listOf(7, 45), listOf(again.currentHour, again.currentMinute))
    }
}
