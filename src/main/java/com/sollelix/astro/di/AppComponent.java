/*
 * Dependency-graph contract for the app: each inject overload fills the injectable fields of one
 * kind of activity, fragment, view model, receiver, job, service or view. The nested Factory
 * builds the concrete DaggerAppComponent from an Application by wrapping it in an AppModule.
 * Callers keep the built component and pass their instance to the matching inject method after the
 * instance is created.
 */
package com.sollelix.astro.di;

import android.app.Application;

import com.sollelix.astro.AstroApp;
import com.sollelix.astro.activities.AlarmAlertActivity;
import com.sollelix.astro.activities.AlarmPreferencesActivity;
import com.sollelix.astro.activities.MapActivity;
import com.sollelix.astro.activities.settings.ClockView;
import com.sollelix.astro.activities.start.StartActivity;
import com.sollelix.astro.adapters.SettingsDialog;
import com.sollelix.astro.fragments.BaseFragment;
import com.sollelix.astro.fragments.FeedFragment;
import com.sollelix.astro.fragments.HoursSearchFragment;
import com.sollelix.astro.fragments.alarm.AlarmViewModel;
import com.sollelix.astro.job_scheduler.AlarmScheduler;
import com.sollelix.astro.job_scheduler.ArticleSyncScheduler;
import com.sollelix.astro.receivers.AlarmAlertBroadcastReceiver;
import com.sollelix.astro.receivers.ClockUpdateReceiver;
import com.sollelix.astro.receivers.ClockWidgetReceiver;
import com.sollelix.astro.services.NotificationService;

public interface AppComponent {

    void inject(AstroApp app);

    void inject(BaseFragment fragment);

    /**
     * Overload for the FitHoursViewModel in the hours package; a same-named type in the info
     * package has its own overload below, so callers must pass the exact type.
     */
    void inject(com.sollelix.astro.fragments.hours.FitHoursViewModel fragment);

    void inject(ClockUpdateReceiver receiver);

    void inject(ClockWidgetReceiver receiver);

    void inject(FeedFragment fragment);

    void inject(AlarmAlertBroadcastReceiver receiver);

    void inject(AlarmPreferencesActivity activity);

    void inject(com.sollelix.astro.fragments.info.FitHoursViewModel fragment);

    void inject(MapActivity activity);

    void inject(AlarmViewModel fragment);

    void inject(AlarmAlertActivity activity);

    void inject(SettingsDialog dialog);

    void inject(AlarmScheduler job);

    void inject(NotificationService service);

    void inject(ArticleSyncScheduler job);

    void inject(ClockView view);

    void inject(StartActivity activity);

    void inject(HoursSearchFragment fragment);

    /**
     * Static entry point for building the component from plain Java.
     */
    final class Factory {
        public static final AppComponent.Factory.FactoryCompanion Companion = new AppComponent.Factory.FactoryCompanion(null);

        /**
         * Each call builds a new component with its own cached singletons, so the app should call
         * this once and keep the result.
         */
        public static AppComponent from(Application application) {
            return Companion.create(application);
        }

        public static final class FactoryCompanion {
            private FactoryCompanion() {
            }

            public FactoryCompanion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            /**
             * AppModule is the only required module; build() fails if it was not set.
             */
            public final AppComponent create(Application application) {
                DaggerAppComponent.Builder builder = DaggerAppComponent.builder();
                builder.setAppModule(new AppModule(application));
                return builder.build();
            }
        }
    }
}
