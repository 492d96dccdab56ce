/*
 * Shows, refreshes and removes the ongoing status-bar notification for the current planetary hour,
 * and starts or stops the service that hosts it. The notificationsInStatus setting drives both:
 * showNotification cancels on 1 and otherwise resolves the hour through loadCurrentPeriod, whose
 * callback builds and posts the notification. Posting and cancelling share notification id 2, so
 * each post replaces the previous one. buildNotification registers the channel on API 26 and up
 * before building.
 */
package com.sollelix.astro.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.sollelix.astro.R
import com.sollelix.astro.activities.start.StartActivity
import com.sollelix.astro.services.NotificationService
import com.sollelix.astro.utils.prefs.CurrentPlanet

class NotificationHelper {
    fun showNotification(context: Context, astroClock: PlanetaryHours) {
        when (AppPreferences.settings.notificationsInStatus) {
            1 -> {
                NotificationCanceller.cancelNotification(context)
            }
            else -> {
                loadCurrentPeriod(astroClock) { currentPlanet: CurrentPlanet ->
                    // Get NotificationManager
                    val manager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager

                    // This pending intent will open after notification click
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        createLaunchIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    manager.notify(
                        2,  buildNotification(
                            context,
                            currentPlanet.planetIcon,
                            currentPlanet.planetName,
                            currentPlanet.planetKeyWords,
                            pendingIntent
                        )
                    )
                }
            }
        }
    }

    fun loadCurrentPeriod(astroClock: PlanetaryHours, onResult: (CurrentPlanet) -> Unit) {
        if (astroClock.todayHours.isEmpty()) {
            // onResult runs only from the ensureData callback on this path; loadKeywords runs
            // before the hours are read.
            astroClock.ensureData {
                logCrash("$TAG: astroClock.init complete")
                astroClock.loadKeywords()
                if (astroClock.todayHours.isNotEmpty()) {
                    val currentHour = astroClock.currentHourName
                    val iconResource = PlanetaryHours.getNotificationIcon(currentHour)
                    val currentIndex =
                        astroClock.findCurrentIndex(astroClock.hoursNow, fullLength = false)
                    // Assumes findCurrentIndex returns a valid index into hoursNow; an
                    // out-of-range value throws.
                    val keyWords = astroClock.hoursNow[currentIndex].hourDescription
                    onResult(
                        CurrentPlanet(
                            iconResource,
                            currentHour
                                ?: getString(R.string.app_name),
                            keyWords
                        )
                    )
                } else {
                    // Hours still empty after loading: a placeholder with the logo, a waiting
                    // message and empty keywords is sent, so the caller still gets a result.
                    logCrash("$TAG: using default notifications")
                    onResult(
                        CurrentPlanet(
                            R.mipmap.ic_logo,
                            getString(R.string.notif_wait_for_update),
                            ""
                        )
                    )
                }
            }
        } else {
            logCrash("$TAG: astroClock.todaysCommonPeriodList not empty")
            // Hours already loaded: onResult is called directly, before this method returns.
            val currentIndex = astroClock.findCurrentIndex(astroClock.hoursNow, fullLength = false)
            val timeRange = astroClock.formatDayRange(currentIndex)
            val currentHour = astroClock.currentHourName.toString()
            val notificationContent = if ("free" == "free") currentHour else "$currentHour ($timeRange)"
            logCrash("$TAG: setting $notificationContent")
            val iconResource = PlanetaryHours.getNotificationIcon(currentHour)
            val keyWords = astroClock.hoursNow[currentIndex].hourDescription
            onResult(CurrentPlanet(iconResource, notificationContent, keyWords))
        }
    }

    private fun createNotificationChannel(context: Context, channelId: String, channelName: String): String {
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel = NotificationChannel(channelId, channelName, importance
        )
        val manager = (context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager)
        // Built with default importance, then lowered, so the channel is registered as low;
        // registering the same id again is allowed and the id is returned for the builder.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW)
        manager.createNotificationChannel(notificationChannel)
        return channelId
    }

    fun createLaunchIntent(context: Context): Intent {
        val intent = Intent(context, StartActivity::class.java)
        // SINGLE_TOP reuses StartActivity when it is already on top instead of stacking a new
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return intent
    }

    fun buildNotification(context: Context, smallIcon: Int, title: String?, text: String?,
            pendingIntent: PendingIntent
    ): Notification {

        val channelId: String
        if (SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(context, NotificationHelper::class.java.simpleName, "Astro")
        } else { // Если меньше API 26 то есть версия ниже 8.0 то идентификатор канала не важен
            channelId = ""
        }

        val builder = NotificationCompat.Builder(context, channelId)

        builder.setSmallIcon(smallIcon)
        builder.setContentTitle(title)
        // The collapsed view shows the title as both title and text; the keywords in text appear
        // only in the expanded BigTextStyle view.
        builder.setContentText(title)

            // big view notification
        builder.setStyle(
                NotificationCompat.BigTextStyle().bigText(text)
        )

        // Ongoing and not auto-cancelled, so it cannot be swiped or tapped away and stays until id
        // 2 is cancelled.
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setContentIntent(pendingIntent)

        return builder.build()
    }


    fun updateServiceState(context: Context) {
        val notificationIntent = Intent(
                context,
                NotificationService::class.java
        )
        when(AppPreferences.settings.notificationsInStatus) {
            0 -> {
                if (ServiceRunningChecker.isRunning(NotificationService::class.java, context)) {
                    // do nothing
                } else {
                    // From API 26 background starts are restricted, so startForegroundService is
                    // used, which requires the service to call startForeground soon after
                    // starting.
                    if (SDK_INT > Build.VERSION_CODES.N_MR1) {
                        ContextCompat.startForegroundService(context, notificationIntent)
                    } else {
                        context.startService(notificationIntent)
                    }
                }
            }
            else -> {
                // Any value other than 0 stops the service, while showNotification cancels only on
                // 1.
                if (ServiceRunningChecker.isRunning(NotificationService::class.java, context)) {
                    context.stopService(notificationIntent)
                } else {
                    // do nothing
                }
            }
        }

    }

    companion object NotificationCanceller {
        private val TAG = "o"

        fun cancelNotification(context: Context) {
            // Same id as manager.notify in showNotification.
            NotificationManagerCompat.from(context).cancel(2)
        }

        /**
         * Clock update limited to the status notification: the service that shows it is started
         * or stopped to match the setting.
         */
        fun handleReceive(context: Context) {
            // A fresh helper per call suffices since the class keeps no state.
            NotificationHelper().updateServiceState(context)
        }
    }

}
