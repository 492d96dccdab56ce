package com.sollelix.astro.data.persistence.articles;

import androidx.room.h_2;
import androidx.room.m_2;

import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.alarm.AlarmDaoImpl;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;
import com.sollelix.astro.data.persistence.hours.FitHoursDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room-style database implementation: DAOs are built lazily, and the schema is created, checked
 * and dropped by the open callback below.
 */
public final class AstroDb_Impl extends AstroDb {
    /**
     * Volatile so a DAO published under the lock is seen in full by threads that read it without
     * the lock.
     */
    private volatile ArticleDao _articleDao;

    private volatile FeedDao _feedDao;

    private volatile AlarmDao _alarmDao;

    private volatile FitHoursDao _fitHoursDao;

    @Override
    protected h_2 e() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Lists every table this database owns, so change tracking can tell observers about writes
        // to any of them.
        return new h_2(this, _shadowTablesMap, _viewTables, "Article","Feed","FeedUrl","Alarm","FitHours");
    }

    @Override
    protected i.q.a.c f(androidx.room.a configuration) {
        // Schema version 3; raising it without a matching migration sends open down the
        // drop-and-recreate path.
        final m_2 _openCallback = new m_2(configuration, new m_2.a(3) {
            @Override
            public void a(final i.q.a.b _db) {
                // Each CREATE must match the expected column maps in the check method below, or
                // validation reports a mismatch.
                _db.o("CREATE TABLE IF NOT EXISTS `Article` (`articleLink` TEXT NOT NULL, `title` TEXT, `articleAbstract` TEXT, `description` TEXT, `imageUrl` TEXT, `author` TEXT, `pubDateTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`articleLink`))");
                _db.o("CREATE TABLE IF NOT EXISTS `Feed` (`feedUrl` TEXT NOT NULL, `name` TEXT, `languageCode` TEXT, `logo` TEXT, PRIMARY KEY(`feedUrl`))");
                _db.o("CREATE TABLE IF NOT EXISTS `FeedUrl` (`host` TEXT NOT NULL, `isAtomOnly` INTEGER NOT NULL, PRIMARY KEY(`host`))");
                _db.o("CREATE TABLE IF NOT EXISTS `Alarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alarmActive` INTEGER, `alarmTime` TEXT, `alarmTimeCal` INTEGER NOT NULL, `days` TEXT NOT NULL, `alarmTonePath` TEXT NOT NULL, `vibrate` INTEGER, `alarmName` TEXT, `difficulty` TEXT NOT NULL, `everyChoice` INTEGER NOT NULL, `dayNightChoice` INTEGER NOT NULL, `notifyPeriodChoice` TEXT NOT NULL, `hourMasterChoice` INTEGER NOT NULL, `dayMasterChoice` INTEGER NOT NULL, `notificationType` INTEGER NOT NULL, `notificationTypeAlarm` INTEGER NOT NULL, `notificationHour` INTEGER NOT NULL)");
                _db.o("CREATE TABLE IF NOT EXISTS `FitHours` (`date` TEXT NOT NULL, `hourOrder` INTEGER NOT NULL, `hourMaster` INTEGER NOT NULL, `fit` INTEGER NOT NULL, PRIMARY KEY(`date`, `hourOrder`))");
                _db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash that is also passed below; a stored hash that differs
                // from it means the schema changed.
                _db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '145b6b109d79a1ca25a54eda28ecb3f1')");
            }

            @Override
            public void b(final i.q.a.b _db) {
                // Drops every table, so all stored articles, feeds, alarms and fit hours are lost.
                _db.o("DROP TABLE IF EXISTS `Article`");
                _db.o("DROP TABLE IF EXISTS `Feed`");
                _db.o("DROP TABLE IF EXISTS `FeedUrl`");
                _db.o("DROP TABLE IF EXISTS `Alarm`");
                _db.o("DROP TABLE IF EXISTS `FitHours`");
                // Registered callbacks are told after the tables are gone.
                if (h != null) {
                    final int _size = h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        h.get(_i).b(_db);
                    }
                }
            }

            @Override
            protected void c(final i.q.a.b _db) {
                if (h != null) {
                    final int _size = h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        h.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(final i.q.a.b _db) {
                // Keeps the opened connection before the shared open handling and callbacks run,
                // so they see a live database.
                a_4 = _db;
                o(_db);
                if (h != null) {
                    final int _size = h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        h.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void e(final i.q.a.b _db) {
            }

            @Override
            public void f(final i.q.a.b _db) {
                // Runs before the schema check, on every open.
                androidx.room.v.c.a(_db);
            }

            @Override
            protected m_2.b g(final i.q.a.b _db) {
                // The fourth argument is the column's place in the primary key, with 0 meaning it
                // is not part of the key.
                final HashMap<String, androidx.room.v.f.a> _columnsArticle = new HashMap<String, androidx.room.v.f.a>(7);
                _columnsArticle.put("articleLink", new androidx.room.v.f.a("articleLink", "TEXT", true, 1, null, 1));
                _columnsArticle.put("title", new androidx.room.v.f.a("title", "TEXT", false, 0, null, 1));
                _columnsArticle.put("articleAbstract", new androidx.room.v.f.a("articleAbstract", "TEXT", false, 0, null, 1));
                _columnsArticle.put("description", new androidx.room.v.f.a("description", "TEXT", false, 0, null, 1));
                _columnsArticle.put("imageUrl", new androidx.room.v.f.a("imageUrl", "TEXT", false, 0, null, 1));
                _columnsArticle.put("author", new androidx.room.v.f.a("author", "TEXT", false, 0, null, 1));
                _columnsArticle.put("pubDateTimeStamp", new androidx.room.v.f.a("pubDateTimeStamp", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.v.f.b> _foreignKeysArticle = new HashSet<androidx.room.v.f.b>(0);
                final HashSet<androidx.room.v.f.d> _indicesArticle = new HashSet<androidx.room.v.f.d>(0);
                final androidx.room.v.f _infoArticle = new androidx.room.v.f("Article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
                final androidx.room.v.f _existingArticle = androidx.room.v.f.a(_db, "Article");
                // The checks stop at the first table that differs, so only that table appears in
                // the message.
                if (!_infoArticle.equals(_existingArticle)) {
                    return new m_2.b(false, "Article(com.sollelix.astro.data.models.newspaper.Article).\n"
                            + " Expected:\n" + _infoArticle + "\n"
                            + " Found:\n" + _existingArticle);
                }
                final HashMap<String, androidx.room.v.f.a> _columnsFeed = new HashMap<String, androidx.room.v.f.a>(4);
                _columnsFeed.put("feedUrl", new androidx.room.v.f.a("feedUrl", "TEXT", true, 1, null, 1));
                _columnsFeed.put("name", new androidx.room.v.f.a("name", "TEXT", false, 0, null, 1));
                _columnsFeed.put("languageCode", new androidx.room.v.f.a("languageCode", "TEXT", false, 0, null, 1));
                _columnsFeed.put("logo", new androidx.room.v.f.a("logo", "TEXT", false, 0, null, 1));
                final HashSet<androidx.room.v.f.b> _foreignKeysFeed = new HashSet<androidx.room.v.f.b>(0);
                final HashSet<androidx.room.v.f.d> _indicesFeed = new HashSet<androidx.room.v.f.d>(0);
                final androidx.room.v.f _infoFeed = new androidx.room.v.f("Feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
                final androidx.room.v.f _existingFeed = androidx.room.v.f.a(_db, "Feed");
                if (!_infoFeed.equals(_existingFeed)) {
                    return new m_2.b(false, "Feed(com.sollelix.astro.data.models.newspaper.Feed).\n"
                            + " Expected:\n" + _infoFeed + "\n"
                            + " Found:\n" + _existingFeed);
                }
                final HashMap<String, androidx.room.v.f.a> _columnsFeedUrl = new HashMap<String, androidx.room.v.f.a>(2);
                _columnsFeedUrl.put("host", new androidx.room.v.f.a("host", "TEXT", true, 1, null, 1));
                _columnsFeedUrl.put("isAtomOnly", new androidx.room.v.f.a("isAtomOnly", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.v.f.b> _foreignKeysFeedUrl = new HashSet<androidx.room.v.f.b>(0);
                final HashSet<androidx.room.v.f.d> _indicesFeedUrl = new HashSet<androidx.room.v.f.d>(0);
                final androidx.room.v.f _infoFeedUrl = new androidx.room.v.f("FeedUrl", _columnsFeedUrl, _foreignKeysFeedUrl, _indicesFeedUrl);
                final androidx.room.v.f _existingFeedUrl = androidx.room.v.f.a(_db, "FeedUrl");
                if (!_infoFeedUrl.equals(_existingFeedUrl)) {
                    return new m_2.b(false, "FeedUrl(com.sollelix.astro.data.models.newspaper.FeedUrl).\n"
                            + " Expected:\n" + _infoFeedUrl + "\n"
                            + " Found:\n" + _existingFeedUrl);
                }
                final HashMap<String, androidx.room.v.f.a> _columnsAlarm = new HashMap<String, androidx.room.v.f.a>(17);
                _columnsAlarm.put("id", new androidx.room.v.f.a("id", "INTEGER", true, 1, null, 1));
                _columnsAlarm.put("alarmActive", new androidx.room.v.f.a("alarmActive", "INTEGER", false, 0, null, 1));
                _columnsAlarm.put("alarmTime", new androidx.room.v.f.a("alarmTime", "TEXT", false, 0, null, 1));
                _columnsAlarm.put("alarmTimeCal", new androidx.room.v.f.a("alarmTimeCal", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("days", new androidx.room.v.f.a("days", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("alarmTonePath", new androidx.room.v.f.a("alarmTonePath", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("vibrate", new androidx.room.v.f.a("vibrate", "INTEGER", false, 0, null, 1));
                _columnsAlarm.put("alarmName", new androidx.room.v.f.a("alarmName", "TEXT", false, 0, null, 1));
                _columnsAlarm.put("difficulty", new androidx.room.v.f.a("difficulty", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("everyChoice", new androidx.room.v.f.a("everyChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("dayNightChoice", new androidx.room.v.f.a("dayNightChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notifyPeriodChoice", new androidx.room.v.f.a("notifyPeriodChoice", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("hourMasterChoice", new androidx.room.v.f.a("hourMasterChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("dayMasterChoice", new androidx.room.v.f.a("dayMasterChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notificationType", new androidx.room.v.f.a("notificationType", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notificationTypeAlarm", new androidx.room.v.f.a("notificationTypeAlarm", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notificationHour", new androidx.room.v.f.a("notificationHour", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.v.f.b> _foreignKeysAlarm = new HashSet<androidx.room.v.f.b>(0);
                final HashSet<androidx.room.v.f.d> _indicesAlarm = new HashSet<androidx.room.v.f.d>(0);
                final androidx.room.v.f _infoAlarm = new androidx.room.v.f("Alarm", _columnsAlarm, _foreignKeysAlarm, _indicesAlarm);
                final androidx.room.v.f _existingAlarm = androidx.room.v.f.a(_db, "Alarm");
                if (!_infoAlarm.equals(_existingAlarm)) {
                    return new m_2.b(false, "Alarm(com.sollelix.astro.data.persistence.alarm.Alarm).\n"
                            + " Expected:\n" + _infoAlarm + "\n"
                            + " Found:\n" + _existingAlarm);
                }
                final HashMap<String, androidx.room.v.f.a> _columnsFitHours = new HashMap<String, androidx.room.v.f.a>(4);
                // The composite key is date first, then hourOrder, matching PRIMARY KEY(`date`,
                // `hourOrder`).
                _columnsFitHours.put("date", new androidx.room.v.f.a("date", "TEXT", true, 1, null, 1));
                _columnsFitHours.put("hourOrder", new androidx.room.v.f.a("hourOrder", "INTEGER", true, 2, null, 1));
                _columnsFitHours.put("hourMaster", new androidx.room.v.f.a("hourMaster", "INTEGER", true, 0, null, 1));
                _columnsFitHours.put("fit", new androidx.room.v.f.a("fit", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.v.f.b> _foreignKeysFitHours = new HashSet<androidx.room.v.f.b>(0);
                final HashSet<androidx.room.v.f.d> _indicesFitHours = new HashSet<androidx.room.v.f.d>(0);
                final androidx.room.v.f _infoFitHours = new androidx.room.v.f("FitHours", _columnsFitHours, _foreignKeysFitHours, _indicesFitHours);
                final androidx.room.v.f _existingFitHours = androidx.room.v.f.a(_db, "FitHours");
                if (!_infoFitHours.equals(_existingFitHours)) {
                    return new m_2.b(false, "FitHours(com.sollelix.astro.data.persistence.fit_hours.FitHours).\n"
                            + " Expected:\n" + _infoFitHours + "\n"
                            + " Found:\n" + _existingFitHours);
                }
                return new m_2.b(true, null);
            }
        }, "145b6b109d79a1ca25a54eda28ecb3f1", "64bd4fc7c5978dacd5286cc9589d6ad3");
        // Builds the open helper from the configured context and name, with the callback above
        // attached.
        final i.q.a.c.b.a _sqliteConfigBuilder = i.q.a.c.b.a(configuration.b);
        _sqliteConfigBuilder.c(configuration.c);
        _sqliteConfigBuilder.b(_openCallback);
        final i.q.a.c.b _config = _sqliteConfigBuilder.a();
        final i.q.a.c _helper = configuration.a.a(_config);
        return _helper;
    }

    @Override
    public final AlarmDao getAlarmDao() {
        // Double-checked locking: the unlocked read is the fast path, and the re-check under the
        // lock stops two threads from each building a DAO.
        if (_alarmDao != null) {
            return _alarmDao;
        } else {
            synchronized(this) {
                if(_alarmDao == null) {
                    _alarmDao = new AlarmDaoImpl(this);
                }
                return _alarmDao;
            }
        }
    }

    @Override
    public final ArticleDao getArticleDao() {
        if (_articleDao != null) {
            return _articleDao;
        } else {
            synchronized(this) {
                if(_articleDao == null) {
                    _articleDao = new ArticleDaoImpl(this);
                }
                return _articleDao;
            }
        }
    }

    @Override
    public final FeedDao getFeedDao() {
        if (_feedDao != null) {
            return _feedDao;
        } else {
            synchronized(this) {
                if(_feedDao == null) {
                    _feedDao = new FeedDaoImpl(this);
                }
                return _feedDao;
            }
        }
    }

    @Override
    public final FitHoursDao getFitHoursDao() {
        if (_fitHoursDao != null) {
            return _fitHoursDao;
        } else {
            synchronized(this) {
                if(_fitHoursDao == null) {
                    _fitHoursDao = new FitHoursDaoImpl(this);
                }
                return _fitHoursDao;
            }
        }
    }
}
