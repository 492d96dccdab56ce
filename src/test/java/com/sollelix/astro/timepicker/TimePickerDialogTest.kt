package com.sollelix.astro.timepicker

import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import com.sollelix.astro.R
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
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = 7; minute = 45 }
        dialog.findViewById<View>(R.id.tvHeaderDone).performClick()
        assertFalse(dialog.isShowing)

        dialog.showAtCurrentTime()
        dialog.findViewById<View>(R.id.tvHeaderCancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("7:45", "cancel"), heard)
    }
}
