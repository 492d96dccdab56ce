/*
 * Static helper that obtains the alarm DAO from the module.
 */
package com.sollelix.astro.di;

import com.sollelix.astro.data.persistence.articles.AstroDb;
import com.sollelix.astro.alarm.AlarmDao;

/**
 * Provider for the alarm DAO.
 */
public final class ProvideAlarmDaoFactory {

    public static AlarmDao provideAlarmDao(AppModule instance, AstroDb database) {
        AlarmDao dao = instance.provideAlarmDao(database);
        // Throws NullPointerException if the module returned null, so callers never receive a null
        // DAO.
        dagger.internal.Preconditions.checkNotNullFromProvides(dao);
        return dao;
    }

}
