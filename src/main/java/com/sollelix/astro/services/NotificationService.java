/*
 * Long-running service that keeps a planet notification in the status bar and listens for minute
 * ticks. Each start command puts the service in the foreground on API 26 and up, registers the
 * tick receiver once, and refreshes alarms. onDestroy unregisters the receiver, dismisses the
 * clock's dialog and updates the service state. Whether the system restarts it after it is killed
 * depends on the status-notification setting.
 */
package com.sollelix.astro.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.sollelix.astro.R;
import com.sollelix.astro.di.AppComponentKt;
import com.sollelix.astro.job_scheduler.AlarmScheduler;
import com.sollelix.astro.receivers.ClockUpdateReceiver;
import com.sollelix.astro.utils.AndroidUtilsKt;
import com.sollelix.astro.utils.AppPreferences;
import com.sollelix.astro.utils.NotificationHelper;
import com.sollelix.astro.utils.PlanetaryHours;
import com.sollelix.astro.utils.prefs.CurrentPlanet;

import kotlin.Unit;

public final class NotificationService extends Service {

    private static final String TAG = NotificationService.class.getSimpleName();

    /**
     * Injected in the constructor through the app component; it supplies the current period for
     * the notification and is dismissed on destroy.
     */
    public PlanetaryHours astroClock;

    /**
     * Null until the first start command, which is why onDestroy checks it before unregistering.
     */
    private ClockUpdateReceiver clockReceiver;

    public NotificationService() {
        // Injection runs in the constructor, so the app component must already be built when the
        // system creates this service.
        AppComponentKt.getComponent().inject(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUtilsKt.logCrash(TAG + ": NotificationService::onCreate");
    }

    /**
     * Runs on every start command, since each startForegroundService call needs its own
     * startForeground.
     */
    private void startInForeground() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {

            Intent intent = new NotificationHelper().createLaunchIntent(this);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // updates its extras; a mutability flag such as FLAG_IMMUTABLE is mandatory on API 31
            // and up.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // A placeholder goes up at once; the planet notification below replaces it (same id).
            startForeground(2, new NotificationHelper().buildNotification(this, R.mipmap.ic_logo,
                    getString(R.string.app_name), null, pendingIntent));
            // The callback may run after this method returns, once the current period has loaded;
            // returning Unit satisfies the Kotlin function type.
            new NotificationHelper().loadCurrentPeriod(astroClock, (CurrentPlanet currentPlanet) -> {
                Notification note = new NotificationHelper()
                        .buildNotification(this,
                                currentPlanet.getPlanetIcon(),
                                currentPlanet.getPlanetName(),
                                currentPlanet.getPlanetKeyWords(), pendingIntent);
                AndroidUtilsKt.logCrash(TAG + ": starting service");
                startForeground(2, note);
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void onDestroy() {
        if (clockReceiver != null) {
            unregisterReceiver(clockReceiver);
        }
        astroClock.dismissDialog();
        AndroidUtilsKt.logCrash(TAG + ": NotificationService::onDestroy");
        new NotificationHelper().updateServiceState(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startInForeground();
        // The same receiver instance is reused on every start command and registered once.
        if (clockReceiver == null) {
            clockReceiver = new ClockUpdateReceiver();
            registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        // Alarms are rescheduled on every start command, including the one sent after boot.
        new AlarmScheduler().refreshAlarms();
        AndroidUtilsKt.logCrash(TAG + ": NotificationService::onStartCommand");
        // A setting of 0 returns START_STICKY, so the system recreates the service after killing
        // it; any other value returns START_NOT_STICKY, which lets it stay stopped.
        if (AppPreferences.settings.getNotificationsInStatus() == 0) {
            return Service.START_STICKY;
        } else {
            return Service.START_NOT_STICKY;
        }
    }
}
