/*
 * Shows a location-settings prompt: OK dismisses it and opens the system location settings, while
 * cancel and close only dismiss it. Each show builds a new dialog into the shared field, which the
 * three listeners read through getDialog and clear through setDialog.
 */
package com.sollelix.astro.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.sollelix.astro.R

object GpsSettingsPopup {
    private var dialog: Dialog? = null
    private fun createDialog(context: Context): Dialog {
        // Replaces any held dialog without dismissing it.
        dialog = Dialog(context, R.style.CRM_Popup_Dialog)
        return dialog!!
    }

    fun getDialog(): Dialog? {
        return dialog
    }

    fun setDialog(dialog: Dialog?) {
        GpsSettingsPopup.dialog = dialog
    }

    fun show(context: Context) {
        createDialog(context).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_gps_settings)
            findViewById<View>(R.id.dialogOk).setOnClickListener(GpsOkListener(context))
            findViewById<View>(R.id.dialogCancel).setOnClickListener(CancelListener)
            findViewById<View>(R.id.ivClose).setOnClickListener(GpsCloseListener)
        }.show()
    }

    private class GpsOkListener internal constructor(private val context: Context) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Does nothing unless the dialog is showing; the settings screen opens with the
            // context that was passed to show.
            if (getDialog() != null && getDialog()!!.isShowing) {
                getDialog()!!.dismiss()
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                setDialog(null)
            }
        }
    }

    private object CancelListener : View.OnClickListener {
        override fun onClick(view: View) {
            // Back-press or outside-touch cancels skip these listeners, so the field keeps the
            // dismissed dialog until the next show.
            if (getDialog() != null) {
                getDialog()!!.dismiss()
                setDialog(null)
            }
        }
    }

    private object GpsCloseListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (getDialog() != null) {
                getDialog()!!.dismiss()
                setDialog(null)
            }
        }
    }
}
