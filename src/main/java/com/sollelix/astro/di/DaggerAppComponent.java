/*
 * Concrete component that builds and injects the app's graph. The constructor stores the AppModule
 * and calls initialize, which chains the providers. The planetary-hours helper, database,
 * fit-hours interactor and review manager are cached once per component. Every public inject call
 * forwards to a private inject method that sets fields through accessor or injector helpers.
 * Alarm, article and feed DAOs are not held in providers; getAlarmDao, getArticleDao and
 * getFeedDao ask the cached database for them on each injection.
 */
package com.sollelix.astro.di;

import com.google.android.play.core.review.ReviewManager;
import com.sollelix.astro.AstroApp;
import com.sollelix.astro.activities.AlarmAlertActivity;
import com.sollelix.astro.activities.AlarmAlertActivityMembersInjector;
import com.sollelix.astro.activities.AlarmPreferencesActivity;
import com.sollelix.astro.activities.AlarmPreferencesActivityMembersInjector;
import com.sollelix.astro.activities.MapActivity;
import com.sollelix.astro.activities.MapActivityMembersInjector;
import com.sollelix.astro.activities.settings.ClockViewInjector;
import com.sollelix.astro.activities.settings.ClockView;
import com.sollelix.astro.activities.start.StartActivity;
import com.sollelix.astro.activities.start.StartActivityInjector;
import com.sollelix.astro.adapters.ConfigBinder;
import com.sollelix.astro.adapters.SettingsDialog;
import com.sollelix.astro.data.persistence.articles.ArticleDao;
import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.data.persistence.articles.FeedDao;
import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;
import com.sollelix.astro.fragments.BaseFragment;
import com.sollelix.astro.fragments.BaseFragmentAccessor;
import com.sollelix.astro.fragments.FeedFragment;
import com.sollelix.astro.fragments.FeedFragmentAccessor;
import com.sollelix.astro.fragments.HoursSearchFragment;
import com.sollelix.astro.fragments.HoursSearchFragmentAccessor;
import com.sollelix.astro.fragments.alarm.AlarmViewModel;
import com.sollelix.astro.fragments.alarm.AlarmViewModelAccessor;
import com.sollelix.astro.fragments.hours.FitHoursViewModel;
import com.sollelix.astro.fragments.hours.FitHoursViewModelAccessor;
import com.sollelix.astro.fragments.info.FitHoursInjector;
import com.sollelix.astro.fragments.info.FitHoursInteractor;
import com.sollelix.astro.job_scheduler.AlarmScheduler;
import com.sollelix.astro.job_scheduler.ArticleSyncScheduler;
import com.sollelix.astro.job_scheduler.ReminderJobMembersInjector;
import com.sollelix.astro.job_scheduler.SyncJobMembersInjector;
import com.sollelix.astro.receivers.AlarmAlertBroadcastReceiver;
import com.sollelix.astro.receivers.AlarmAlertBroadcastReceiverInjector;
import com.sollelix.astro.receivers.ClockUpdateReceiver;
import com.sollelix.astro.receivers.ClockUpdateReceiverInjector;
import com.sollelix.astro.receivers.ClockWidgetReceiver;
import com.sollelix.astro.receivers.ClockWidgetReceiverInjector;
import com.sollelix.astro.services.NotificationService;
import com.sollelix.astro.services.NotificationServiceInjector;
import com.sollelix.astro.utils.PlanetaryHours;

public final class DaggerAppComponent implements AppComponent {
    private javax.inject.Provider<AstroDb> databaseProvider;
    /**
     * Not cached: every get asks the cached database for its DAO again.
     */
    private javax.inject.Provider<FitHoursDao> fitHoursDaoProvider;
    private javax.inject.Provider<PlanetaryHours> sharedPrefsProvider;
    /**
     * Cached, so both FitHoursViewModel types receive the same interactor.
     */
    private javax.inject.Provider<FitHoursInteractor> infoViewModelProvider;
    private javax.inject.Provider<ReviewManager> reviewManagerProvider;
    /**
     * Used directly for the bindings that have no provider field, such as the DAO getters and the
     * Application.
     */
    private final AppModule appModule;

    /**
     * A single setter per target: the alarm DAO from the current database.
     */
    private AlarmPreferencesActivity injectAlarmPreferencesActivity(AlarmPreferencesActivity instance) {
        AlarmPreferencesActivityMembersInjector.injectAlarmDao(instance, this.getAlarmDao());
        return instance;
    }

    private AlarmViewModel injectAlarmFragment(AlarmViewModel instance) {
        AlarmViewModelAccessor.setAlarmDao(instance, this.getAlarmDao());
        return instance;
    }

    private ClockView injectClockView(ClockView instance) {
        // Every target that receives PlanetaryHours gets the same cached instance.
        ClockViewInjector.inject(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        return instance;
    }

    private BaseFragment injectBaseFragment(BaseFragment instance) {
        BaseFragmentAccessor.setAstroClock(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        return instance;
    }

    private ClockUpdateReceiver injectClockUpdateReceiver(ClockUpdateReceiver instance) {
        ClockUpdateReceiverInjector.inject(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        return instance;
    }

    private ClockWidgetReceiver injectClockWidgetReceiver(ClockWidgetReceiver instance) {
        ClockWidgetReceiverInjector.inject(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        return instance;
    }

    /**
     * Duplicates injectBaseFragment's clock setting because this method does not call it; a new
     * base field would have to be added here too.
     */
    private FeedFragment injectFeedFragment(FeedFragment instance) {
        BaseFragmentAccessor.setAstroClock(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        FeedFragmentAccessor.setArticleDao(instance, this.getArticleDao());
        return instance;
    }

    private SettingsDialog injectSettingsDialog(SettingsDialog instance) {
        ConfigBinder.bindConfig(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        return instance;
    }

    /**
     * Base fields come first, then the alarm DAO from getAlarmDao.
     */
    private HoursSearchFragment injectHoursSearchFragment(HoursSearchFragment instance) {
        BaseFragmentAccessor.setAstroClock(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        HoursSearchFragmentAccessor.setAlarmDao(instance, this.getAlarmDao());
        return instance;
    }

    private FitHoursViewModel injectHoursFragment(FitHoursViewModel instance) {
        // The first get in the component's life builds the interactor, which also creates the
        // FitHours DAO.
        FitHoursViewModelAccessor.setFitHoursInteractor(instance, (FitHoursInteractor) this.infoViewModelProvider.get());
        return instance;
    }

    private com.sollelix.astro.fragments.info.FitHoursViewModel injectInfoFragment(com.sollelix.astro.fragments.info.FitHoursViewModel instance) {
        FitHoursInjector.injectFitHoursInteractor(instance, (FitHoursInteractor) this.infoViewModelProvider.get());
        return instance;
    }

    private MapActivity injectMapActivity(MapActivity instance) {
        MapActivityMembersInjector.injectPlanetaryHours(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        return instance;
    }

    /**
     * A sync job receives both the feed DAO and the article DAO from the same database.
     */
    private ArticleSyncScheduler injectSyncJob(ArticleSyncScheduler instance) {
        SyncJobMembersInjector.injectFeedDao(instance, this.getFeedDao());
        SyncJobMembersInjector.injectArticleDao(instance, this.getArticleDao());
        return instance;
    }

    private NotificationService injectNotificationService(NotificationService instance) {
        NotificationServiceInjector.inject(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        return instance;
    }

    private AlarmScheduler injectReminderJob(AlarmScheduler instance) {
        ReminderJobMembersInjector.injectAlarmDao(instance, this.getAlarmDao());
        ReminderJobMembersInjector.injectPlanetaryHours(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        // The Application comes straight from the module, which checks it for null.
        ReminderJobMembersInjector.injectApplication(instance, ProvideApplicationFactory.provideApplication(this.appModule));
        return instance;
    }

    private StartActivity injectStartActivity(StartActivity instance) {
        StartActivityInjector.setPlanetaryHours(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        StartActivityInjector.setReviewManager(instance, (ReviewManager) this.reviewManagerProvider.get());
        return instance;
    }

    /**
     * Called on every injection; the database is shared, so the same DAO object comes back as long
     * as the database returns one.
     */
    private AlarmDao getAlarmDao() {
        return ProvideAlarmDaoFactory.provideAlarmDao(this.appModule, this.databaseProvider.get());
    }

    private ArticleDao getArticleDao() {
        return ProvideArticleDaoFactory.provideArticleDao(this.appModule, (AstroDb) this.databaseProvider.get());
    }

    public static Builder builder() {
        return new Builder();
    }

    private FeedDao getFeedDao() {
        return ProvideFeedDaoFactory.provideFeedDao(this.appModule, this.databaseProvider.get());
    }

    /**
     * The order matters: fitHoursDaoProvider captures databaseProvider, and infoViewModelProvider
     * captures fitHoursDaoProvider, so each must be assigned before the next.
     */
    private void initialize(final AppModule appModuleParam) {
        // Wrapping in DoubleCheck.provider caches the first value, so one instance per component.
        this.sharedPrefsProvider = dagger.internal.DoubleCheck.provider(ProvideSharedPrefsFactory.create(appModuleParam));
        this.databaseProvider = dagger.internal.DoubleCheck.provider(ProvideDatabaseFactory.create(appModuleParam));
        // Left unwrapped; only the interactor built from this DAO is cached.
        this.fitHoursDaoProvider = ProvideFitHoursDaoFactory.create(appModuleParam, this.databaseProvider);
        this.infoViewModelProvider = dagger.internal.DoubleCheck.provider(ProvideInfoViewModelFactory.create(appModuleParam, this.fitHoursDaoProvider));
        // The review manager is created on first use, not here.
        this.reviewManagerProvider = dagger.internal.DoubleCheck.provider(ProvideReviewManagerFactory.create(appModuleParam));
    }

    /**
     * Gets the shared clock first, then a fresh look-up of the alarm DAO.
     */
    private AlarmAlertActivity injectAlarmAlertActivity(AlarmAlertActivity instance) {
        AlarmAlertActivityMembersInjector.injectPlanetaryHours(instance, (PlanetaryHours) this.sharedPrefsProvider.get());
        AlarmAlertActivityMembersInjector.injectAlarmDao(instance, this.getAlarmDao());
        return instance;
    }

    private AlarmAlertBroadcastReceiver injectAlarmAlertReceiver(AlarmAlertBroadcastReceiver instance) {
        AlarmAlertBroadcastReceiverInjector.inject(instance, this.getAlarmDao());
        return instance;
    }

    @Override
    public void inject(StartActivity activity) {
        this.injectStartActivity(activity);
    }

    @Override
    public void inject(FeedFragment feedFragment) {
        this.injectFeedFragment(feedFragment);
    }

    @Override
    public void inject(BaseFragment fragment) {
        this.injectBaseFragment(fragment);
    }

    @Override
    public void inject(com.sollelix.astro.fragments.info.FitHoursViewModel fragment) {
        this.injectInfoFragment(fragment);
    }

    @Override
    public void inject(ClockUpdateReceiver instance) {
        this.injectClockUpdateReceiver(instance);
    }

    /**
     * AstroApp gets the shared PlanetaryHours.
     */
    @Override
    public void inject(AstroApp app) {
        // Set directly on the app without an injector helper.
        app.setAstroClock((PlanetaryHours) this.sharedPrefsProvider.get());
    }

    @Override
    public void inject(AlarmAlertBroadcastReceiver instance) {
        this.injectAlarmAlertReceiver(instance);
    }

    @Override
    public void inject(AlarmPreferencesActivity instance) {
        this.injectAlarmPreferencesActivity(instance);
    }

    /**
     * The imported FitHoursViewModel is the one in the hours package.
     */
    @Override
    public void inject(FitHoursViewModel hoursDialog) {
        this.injectHoursFragment(hoursDialog);
    }

    @Override
    public void inject(AlarmViewModel instance) {
        this.injectAlarmFragment(instance);
    }

    @Override
    public void inject(MapActivity mapActivity) {
        this.injectMapActivity(mapActivity);
    }

    @Override
    public void inject(AlarmScheduler job) {
        this.injectReminderJob(job);
    }

    @Override
    public void inject(AlarmAlertActivity activity) {
        this.injectAlarmAlertActivity(activity);
    }

    @Override
    public void inject(NotificationService service) {
        this.injectNotificationService(service);
    }

    @Override
    public void inject(ArticleSyncScheduler job) {
        this.injectSyncJob(job);
    }

    @Override
    public void inject(ClockView view) {
        this.injectClockView(view);
    }

    @Override
    public void inject(ClockWidgetReceiver instance) {
        this.injectClockWidgetReceiver(instance);
    }

    @Override
    public void inject(HoursSearchFragment fragment) {
        this.injectHoursSearchFragment(fragment);
    }

    @Override
    public void inject(SettingsDialog dialog) {
        this.injectSettingsDialog(dialog);
    }

    /**
     * Private so the component can only be made through the Builder.
     */
    private DaggerAppComponent(AppModule appModuleParam) {
        this.appModule = appModuleParam;
        this.initialize(appModuleParam);
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public Builder setAppModule(AppModule appModule) {
            // A null module throws NullPointerException here, at setting time rather than at
            // build.
            dagger.internal.Preconditions.checkNotNull(appModule);
            this.appModule = (AppModule) appModule;
            return this;
        }

        public AppComponent build() {
            // Throws IllegalStateException if setAppModule was never called.
            dagger.internal.Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            return new DaggerAppComponent(this.appModule);
        }
    }
}
