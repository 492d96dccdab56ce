/*
 * Room database type with one accessor per DAO, covering articles, feeds, alarms and fit hours; a
 * concrete subclass supplies the instances.
 */
package com.sollelix.astro.data.persistence.articles;

import androidx.room.RoomDatabase;

import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;

public abstract class AstroDb extends RoomDatabase {
    public abstract ArticleDao getArticleDao();

    public abstract FeedDao getFeedDao();

    public abstract AlarmDao getAlarmDao();

    public abstract FitHoursDao getFitHoursDao();
}
