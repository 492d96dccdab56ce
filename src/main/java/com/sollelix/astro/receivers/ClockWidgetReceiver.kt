/*
 * Draws the planetary-hour clock as a home-screen widget and posts the related notification. Every
 * broadcast first loads today's hours. Only then, in the load's callback, does handleBroadcast
 * run: it lets the base provider dispatch, refreshes the widgets for clock, time, time-zone and
 * widget-update actions unless memory is low, and always posts the notification. onUpdate renders
 * a ClockView to a square bitmap and pushes it to all the given widget ids. onEnabled and
 * onDisabled start and stop the background alarm check.
 */
package com.sollelix.astro.receivers

import android.app.ActivityManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.RemoteViews
import com.sollelix.astro.R
import com.sollelix.astro.activities.settings.ClockView
import com.sollelix.astro.di.getComponent
import com.sollelix.astro.job_scheduler.AlarmScheduler
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.NotificationHelper
import com.sollelix.astro.utils.PlanetaryHours
import com.sollelix.astro.utils.StartActivityPendingIntents
import com.sollelix.astro.utils.logCrash
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class ClockWidgetReceiver : AppWidgetProvider() {
    private var firstUpdate = true
    /**
     * clockView and cachedBitmap belong to this receiver instance. onUpdate builds the view only
     * while clockView is null, so later updates on the same instance reuse it.
     */
    private var clockView: ClockView? = null
    private var cachedBitmap: Bitmap? = null
    @Inject lateinit var astroClock: PlanetaryHours

    companion object  {
        /**
         * This custom action is matched case-insensitively in handleBroadcast;
         * getClockUpdateAction and widgetUpdateAction both return this value.
         */
        private var clockUpdateAction = "android.intent.action.ACTION_CLOCK_UPDATE"
        private val logTag = ClockWidgetReceiver::class.java.simpleName
        public fun getClockUpdateAction() = clockUpdateAction
        val widgetUpdateAction: String get() = clockUpdateAction
    }

    private fun inject() {
        getComponent().inject(this)
    }
    private fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {

        val activityService = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityService.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    private fun scheduleJob(context: Context) {
        val alarm = AlarmScheduler()
        alarm.scheduleBackgroundCheck(context)
    }

    private fun handleBroadcast(context: Context, intent: Intent) {
        // The base provider dispatches the standard widget actions itself, so an
        // ACTION_APPWIDGET_UPDATE that carries ids reaches onUpdate here as well as through the
        // check below.
        super.onReceive(context, intent)
        val memoryInfo = getMemoryInfo(context)
        if (memoryInfo.lowMemory) {
            // skip the widget refresh while memory is low
        } else {
            // The action is asserted non-null, so an intent without an action throws here.
            if(intent.action!!.let {
                    clockUpdateAction.equals(it, true)
                            ||
                            Intent.ACTION_TIME_CHANGED.equals(it, true)
                            ||
                            Intent.ACTION_TIMEZONE_CHANGED.equals(it, true)

                            ||
                            AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(it, true)
                }

            ) {
                val cn: ComponentName = ComponentName(context.packageName, ClockWidgetReceiver::class.java.name)
                val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
                val ids = appWidgetManager.getAppWidgetIds(cn)
                // With no placed widgets, onUpdate is not called.
                if (ids.isNotEmpty()) {
                    this.onUpdate(context, appWidgetManager, ids)
                }
            }
            logCrash("$logTag: ClockWidgetReceiver - time changed " + Date().toString())
        }
        // The notification is posted even when low memory skipped the widget refresh.
        NotificationHelper().showNotification(context, astroClock)
    }

    protected fun getDisplayDensity(context: Context): Float {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.density
    }

    /**
     * Gives the side, in pixels, of the square clock bitmap: 453 density-independent units, so a
     * density of 2.0 gives 906 px.
     */
    protected fun getWidgetSize(context: Context): Float {
        val density = getDisplayDensity(context)
        return (density * 453.0f)
    }
    /**
     * Cancels the background check when the last widget is removed; onEnabled schedules it when
     * the first widget is placed.
     */
    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        val alarm = AlarmScheduler()
        alarm.cancelBackgroundCheck(context)


    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        scheduleJob(context)
    }

    /**
     * Handling waits for today's hours to load, so onUpdate and the notification see current data.
     */
    override fun onReceive(context: Context, intent: Intent) {
        inject()
        astroClock.loadHoursForDay(DateTimeUtils.getCurrentCalendar())
        {
            handleBroadcast(context,intent)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        val packageName = context.packageName
        val rv: RemoteViews = RemoteViews(packageName, R.layout.widget)

        // This branch loads the range from yesterday to tomorrow under the widget event key with
        // no callback. It is also the only place where the click intent that opens the app is set.
        if(clockView == null) {
            val cStart = DateTimeUtils.getCurrentCalendar()
            val cEnd = DateTimeUtils.getCurrentCalendar()
            cStart.add(Calendar.DAY_OF_MONTH, -1)
            cEnd.add(Calendar.DAY_OF_MONTH, +1)
            astroClock.syncWeekDay(DateTimeUtils.getCurrentCalendar())
            astroClock.loadRange(cStart,cEnd, PlanetaryHours.EventKeys.getWidget(), null)


            clockView = ClockView(context)
            // The view is sized, measured and laid out as a square of the widget size before its
            // drawing cache is read.
            val bitmapHeight = getWidgetSize(context).toInt()
            val bitmapWidth = bitmapHeight
            clockView!!.onSizeChanged(bitmapWidth, bitmapHeight, 0, 0)

            clockView!!.isDrawingCacheEnabled = true
            clockView!!.buildDrawingCache(true)
            clockView!!.measure(
                bitmapWidth,
                bitmapHeight
            )
            clockView!!.layout(0, 0, bitmapWidth, bitmapHeight)
            rv.setOnClickPendingIntent(R.id.clock, StartActivityPendingIntents.INSTANCE.createPendingIntent(context))
            cachedBitmap = clockView!!.drawingCache
        }
        var bitmapDrawnHere = false
        // The drawing cache can be null. In that case the view is drawn by hand onto a new
        // ARGB_8888 bitmap of the same size, and a bitmap created from it is kept.
        if (cachedBitmap == null) {
            bitmapDrawnHere = true
            val drawHeight = getWidgetSize(context).toInt()
            val drawWidth = drawHeight
            cachedBitmap = Bitmap.createBitmap(
                drawWidth, drawHeight,
                Bitmap.Config.ARGB_8888
            )
            val clockViewCanvas = Canvas(cachedBitmap!!)
            clockView!!.draw(clockViewCanvas)
            cachedBitmap = Bitmap.createBitmap(cachedBitmap!!)
        }

        if (cachedBitmap != null) {
            rv.setImageViewBitmap(R.id.clock, cachedBitmap)
        } else {
            logCrash("$logTag: Could not render widget to bitmap")
        }
        // A partial update merges these views into the widget's current ones instead of replacing
        // the whole layout.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, rv)

        if (firstUpdate) {
            firstUpdate = false
        }
        // Only a bitmap made in this call is recycled, after it has been handed to RemoteViews, and
        // dropped, so a later update draws anew. A bitmap from the drawing cache is kept for later updates.
        if(bitmapDrawnHere)
        {
            cachedBitmap!!.recycle()
            cachedBitmap = null
        }

    }

}
