/*
 * Shows a popup from a layout whose OK and close buttons dismiss it; any dismissal clears the
 * shared field so the next show builds a fresh dialog. The popup is displayed only for a
 * BaseActivity context on API 17 and later.
 */
package com.sollelix.astro.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.View
import com.sollelix.astro.R
import com.sollelix.astro.activities.BaseActivity

/**
 * Holds at most one dialog for the whole process, so later calls reuse it until it is dismissed or
 * cancelled, which clears the field.
 */
object AllDayPopup {
    var dialog: Dialog? = null
        private set
    fun show(context: Context) {
        createDialog(context).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setContentView(R.layout.dialog_up_all_day)
            findViewById<View>(R.id.dialogOk).setOnClickListener(OkListener)
            findViewById<View>(R.id.ivClose).setOnClickListener(CloseListener)
            // The identity check stops a stale dialog's late dismissal from clearing a newer one,
            // and it also covers back-press and outside-touch cancels.
            setOnDismissListener { if (dialog === it) dialog = null }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context is BaseActivity) {
                // This returns the same dialog configured above; in any other case that dialog
                // stays held but hidden.
                if (!createDialog(context).isShowing) {
                    dialog!!.show()
                }
            }
        }
    }

    /**
     * Keeps the dialog built from the first context until the field is cleared.
     */
    private fun createDialog(context: Context): Dialog {
        if (dialog == null) {
            dialog = Dialog(context, R.style.CRM_Popup_Dialog)
        }
        return dialog!!
    }

    private fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    private object OkListener : View.OnClickListener {
        override fun onClick(view: View) {
            dismissDialog()
        }
    }

    private object CloseListener : View.OnClickListener {
        override fun onClick(view: View) {
            dismissDialog()
        }
    }
}
