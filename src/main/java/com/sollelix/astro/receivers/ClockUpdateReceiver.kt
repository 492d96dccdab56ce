/*
 * Handles a broadcast in one of two ways: it passes it to the notification helper, or it loads
 * today's planetary hours and then asks the clock widget to redraw. onReceive injects its fields
 * first, then reads the stored app version to pick the path. On the second path the hour load runs
 * first, and sendWidgetUpdate runs only in that load's completion callback, so the widget draws
 * from freshly loaded hours.
 */
package com.sollelix.astro.receivers

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.sollelix.astro.AstroApp
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.utils.AppPreferences
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.NotificationHelper
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.logCrash
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class ClockUpdateReceiver : BroadcastReceiver() {
    /**
     * Filled by inject(), which onReceive calls first; reading it before that throws because the
     * property is lateinit.
     */
    @Inject
    lateinit var astroClock: PlanetaryHours
    companion object  {
        private val logTag = ClockUpdateReceiver::class.java.simpleName
    }
    private fun inject() {
        getComponent().inject(this)
    }
    /**
     * Asks the widget provider to refresh every placed clock widget by broadcasting the standard
     * update action with their ids; with no widgets placed the id array is empty.
     */
    private fun sendWidgetUpdate(context: Context) {

        val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
        // The ids are looked up under the widget provider's component name, the receiver the
        // update intent below is sent to.
        val clockWidgetReceiver = ComponentName(context.packageName, ClockWidgetReceiver::class.java.name)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(clockWidgetReceiver)
        //create intent with the widget update action
        val startClockWidgetReceiver = Intent(context, ClockWidgetReceiver::class.java)
        startClockWidgetReceiver.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        startClockWidgetReceiver.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
        //send broadcast to other receiver
        context.sendBroadcast(startClockWidgetReceiver)

    }

    override fun onReceive(context: Context, intent: Intent?) {
        inject()
        val currentVersion = AppPreferences.settings.getCurrentVersion()
        // A stored version of 1 skips the hour loading and the widget refresh entirely.
        if (currentVersion == 1) {
            NotificationHelper.handleReceive(context)
        } else {
            val app = context.applicationContext as AstroApp
            app.checkAppVersion()
            logCrash("$logTag: Clockupdate:onReceive")
            // The window of one day either side of now only feeds the log line below; the load
            // itself uses the current calendar.
            val cStart = DateTimeUtils.getCurrentCalendar()
            val cEnd = DateTimeUtils.getCurrentCalendar()
            cStart.add(Calendar.DAY_OF_MONTH, -1)
            cEnd.add(Calendar.DAY_OF_MONTH, +1)
            logCrash("$logTag: cStart:" + Date(cStart.timeInMillis).toString() + ", end:" + Date(cEnd.timeInMillis).toString())
            astroClock.loadHoursForDay(DateTimeUtils.getCurrentCalendar()) {
                sendWidgetUpdate(context)
            }
        }
    }
}
