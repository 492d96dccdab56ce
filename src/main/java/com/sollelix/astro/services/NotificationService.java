package com.sollelix.astro.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.job_scheduler.AlarmScheduler;
import com.sollelix.astro.receivers.ClockUpdateReceiver;
import com.sollelix.astro.utils.AndroidUtilsKt;
import com.sollelix.astro.utils.AppPreferences;
import com.sollelix.astro.utils.NotificationHelper;
import com.sollelix.astro.utils.PlanetaryHours;
import com.sollelix.astro.utils.prefs.CurrentPlanet;

import kotlin.Unit;

/**
 * A started service that keeps the planet notification on screen and listens for minute ticks to
 * refresh the clock.
 */
public final class NotificationService extends Service {

    private static final String TAG = NotificationService.class.getSimpleName();

    public PlanetaryHours astroClock;

    private ClockUpdateReceiver clockReceiver;

    /**
     * astroClock is injected in the constructor, before onCreate uses it.
     */
    public NotificationService() {
        AppComponentKt.getComponent().inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From O onward the service has to call startForeground soon after startForegroundService,
        // so the foreground notification is built here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

            Intent intent = new NotificationHelper().createLaunchIntent(this);
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The callback receives the current planet and shows its icon, name and keywords.
            new NotificationHelper().showNotification(astroClock, (CurrentPlanet currentPlanet) -> {
                Notification note = new NotificationHelper()
                        .buildNotification(this,
                                currentPlanet.getPlanetIcon(),
                                currentPlanet.getPlanetName(),
                                currentPlanet.getPlanetKeyWords(), pendingIntent);
                AndroidUtilsKt.logCrash(TAG + ": starting service");
                // Notification id 2 is the id of the foreground notification.
                startForeground(2, note);
                return Unit.INSTANCE;
            });
        }
        AndroidUtilsKt.logCrash(TAG + ": NotificationService::onCreate");
    }

    @Override
    public void onDestroy() {
        // The receiver is only registered in onStartCommand, so it may still be null here.
        if (clockReceiver != null) {
            unregisterReceiver(clockReceiver);
        }
        astroClock.dismissDialog();
        AndroidUtilsKt.logCrash(TAG + ": NotificationService::onDestroy");
        // This runs after the receiver is unregistered, so the state it updates reflects a stopped
        // service.
        new NotificationHelper().updateServiceState(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same receiver instance is reused on every start command.
        if (clockReceiver == null) {
            clockReceiver = new ClockUpdateReceiver();
        }
        // The register call runs on every start command, including repeated starts.
        registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        new AlarmScheduler().refreshAlarms();
        AndroidUtilsKt.logCrash(TAG + ": NotificationService::onStartCommand");
        // A setting of 0 makes the service sticky so the system restarts it; any other value lets
        // it stay stopped.
        if (AppPreferences.settings.getNotificationsInStatus() == 0) {
            return Service.START_STICKY;
        } else {
            return Service.START_NOT_STICKY;
        }
    }
}
