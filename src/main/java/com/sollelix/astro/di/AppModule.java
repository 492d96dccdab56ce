/*
 * Holds the Application and creates the app's bindings: the Room database, the DAOs taken from it,
 * the planetary-hours helper, the fit-hours interactor and the Play review manager. The generated
 * Provide*Factory classes call these methods, and DaggerAppComponent decides which results are
 * cached.
 */
package com.sollelix.astro.di;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sollelix.astro.data.persistence.articles.ArticleDao;
import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.data.persistence.articles.FeedDao;
import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;
import com.sollelix.astro.fragments.info.FitHoursInteractor;
import com.sollelix.astro.utils.PlanetaryHours;

public final class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /**
     * DAO getters do not create anything new; they return the DAO exposed by the given database.
     */
    public final AlarmDao provideAlarmDao(AstroDb database) {
        return database.getAlarmDao();
    }

    public final Application getApplication() {
        return this.application;
    }

    public final ArticleDao provideArticleDao(AstroDb database) {
        return database.getArticleDao();
    }

    public final PlanetaryHours provideSharedPrefs() {
        // The helper is built from the Application and asked to ensure its data with a no-op
        // completion callback before it is handed out.
        PlanetaryHours it = new PlanetaryHours(this.application);
        it.ensureData(EmptyAction.INSTANCE);
        return it;
    }

    public final FeedDao provideFeedDao(AstroDb database) {
        return database.getFeedDao();
    }

    public final FitHoursDao provideFitHoursDao(AstroDb database) {
        return database.getFitHoursDao();
    }

    public final FitHoursInteractor provideInfoViewModel(FitHoursDao fitHoursDao) {
        return new FitHoursInteractor(fitHoursDao);
    }

    public final AstroDb provideDatabase() {
        RoomDatabase.Builder builder;
        builder = Room.databaseBuilder(application, AstroDb.class, "ad_db");
        // When the stored schema version has no migration path, Room drops and recreates the
        // tables, so stored rows are lost instead of the app crashing.
        builder.fallbackToDestructiveMigration();
        return (AstroDb) builder.build();
    }

    public final ReviewManager provideReviewManager() {
        return ReviewManagerFactory.create(this.application);
    }
}
