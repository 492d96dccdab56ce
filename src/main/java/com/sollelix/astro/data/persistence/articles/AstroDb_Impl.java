/*
 * Concrete Room database over five tables: it creates and validates the SQLite schema, tells Room
 * which tables to track for change notifications, and hands out one lazily built DAO of each kind.
 * Room calls createOpenHelper when the database is first used. The delegate inside creates the
 * tables on a new file, drops them on destructive migration, checks on every open that each
 * table's columns and keys match what the DAOs expect, and starts the invalidation tracker. Every
 * DAO shares this instance, so their transactions and the article and feed observables go through
 * one connection and one tracker.
 */
package com.sollelix.astro.data.persistence.articles;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.sollelix.astro.alarm.AlarmDao;
import com.sollelix.astro.alarm.AlarmDaoImpl;
import com.sollelix.astro.data.persistence.hours.FitHoursDao;
import com.sollelix.astro.data.persistence.hours.FitHoursDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AstroDb_Impl extends AstroDb {
    /**
     * volatile lets the unlocked first check in getArticleDao see a fully built DAO that another
     * thread wrote.
     */
    private volatile ArticleDao _articleDao;

    /**
     * Built on the first getFeedDao call; the same visibility rule as the article DAO applies.
     */
    private volatile FeedDao _feedDao;

    /**
     * Created once by getAlarmDao and then returned for the life of this database.
     */
    private volatile AlarmDao _alarmDao;

    /**
     * Lazily filled by getFitHoursDao; it stays null until that first call.
     */
    private volatile FitHoursDao _fitHoursDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No table here is backed by a shadow table and no views are declared, so both maps start
        // empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // A table must be named here before an observer can watch it; these five names match the
        // tables created below and the tables the DAOs observe.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Article","Feed","FeedUrl","Alarm","FitHours");
    }

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // 3 is the schema version given to RoomOpenHelper; an existing file at another version is
        // migrated or rebuilt, as the database configuration decides.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Runs only when the file is new. articleLink is both the primary key and NOT
                // NULL, which gives ArticleDaoImpl's INSERT OR IGNORE its duplicate rule.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Article` (`articleLink` TEXT NOT NULL, `title` TEXT, `articleAbstract` TEXT, `description` TEXT, `imageUrl` TEXT, `author` TEXT, `pubDateTimeStamp` INTEGER NOT NULL, PRIMARY KEY(`articleLink`))");
                // feedUrl is the key that FeedDaoImpl's INSERT OR REPLACE uses to overwrite an
                // existing feed.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Feed` (`feedUrl` TEXT NOT NULL, `name` TEXT, `languageCode` TEXT, `logo` TEXT, PRIMARY KEY(`feedUrl`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedUrl` (`host` TEXT NOT NULL, `isAtomOnly` INTEGER NOT NULL, PRIMARY KEY(`host`))");
                // Alarm ids come from AUTOINCREMENT, so SQLite does not reuse an id even after its
                // row is deleted.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Alarm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `alarmActive` INTEGER, `alarmTime` TEXT, `alarmTimeCal` INTEGER NOT NULL, `days` TEXT NOT NULL, `alarmTonePath` TEXT NOT NULL, `vibrate` INTEGER, `alarmName` TEXT, `difficulty` TEXT NOT NULL, `everyChoice` INTEGER NOT NULL, `dayNightChoice` INTEGER NOT NULL, `notifyPeriodChoice` TEXT NOT NULL, `hourMasterChoice` INTEGER NOT NULL, `dayMasterChoice` INTEGER NOT NULL, `notificationType` INTEGER NOT NULL, `notificationTypeAlarm` INTEGER NOT NULL, `notificationHour` INTEGER NOT NULL)");
                // The composite key allows at most one row for each pair of date and hourOrder.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FitHours` (`date` TEXT NOT NULL, `hourOrder` INTEGER NOT NULL, `hourMaster` INTEGER NOT NULL, `fit` INTEGER NOT NULL, PRIMARY KEY(`date`, `hourOrder`))");
                // This bookkeeping table stores an identity hash that must equal the first string
                // passed to RoomOpenHelper below, because RoomOpenHelper compares the two when it
                // opens an existing file and refuses a mismatch.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '145b6b109d79a1ca25a54eda28ecb3f1')");
            }

            @Override
            public void dropAllTables(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Drops every table so createAllTables can rebuild them; all stored articles,
                // feeds, alarms and fit hours are lost.
                _db.execSQL("DROP TABLE IF EXISTS `Article`");
                _db.execSQL("DROP TABLE IF EXISTS `Feed`");
                _db.execSQL("DROP TABLE IF EXISTS `FeedUrl`");
                _db.execSQL("DROP TABLE IF EXISTS `Alarm`");
                _db.execSQL("DROP TABLE IF EXISTS `FitHours`");
                // Callbacks on the database are told only after the tables are gone; the null
                // check covers a database with no callbacks.
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Runs after the tables exist on a new file, so registered callbacks can seed
                // rows.
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mDatabase is set and the tracker started before user callbacks run, so a
                // callback that reads or writes in onOpen finds both ready.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    final int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Clears Room's full-text sync triggers before migration steps run.
                androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Expected layout of Article. Each Column gives the name, SQL type, NOT NULL flag
                // and primary-key position, where 0 means the column is not part of the key.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsArticle = new HashMap<String, androidx.room.util.TableInfo.Column>(7);
                _columnsArticle.put("articleLink", new androidx.room.util.TableInfo.Column("articleLink", "TEXT", true, 1, null, 1));
                _columnsArticle.put("title", new androidx.room.util.TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsArticle.put("articleAbstract", new androidx.room.util.TableInfo.Column("articleAbstract", "TEXT", false, 0, null, 1));
                _columnsArticle.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsArticle.put("imageUrl", new androidx.room.util.TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
                _columnsArticle.put("author", new androidx.room.util.TableInfo.Column("author", "TEXT", false, 0, null, 1));
                _columnsArticle.put("pubDateTimeStamp", new androidx.room.util.TableInfo.Column("pubDateTimeStamp", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysArticle = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesArticle = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoArticle = new androidx.room.util.TableInfo("Article", _columnsArticle, _foreignKeysArticle, _indicesArticle);
                // Reads the live table's columns, foreign keys and indices; any difference, such
                // as a missing column or a changed nullability, fails validation.
                final androidx.room.util.TableInfo _existingArticle = androidx.room.util.TableInfo.read(_db, "Article");
                if (!_infoArticle.equals(_existingArticle)) {
                    // Returning early reports only the first table that differs, and the message
                    // lists the expected and found layouts one after the other; Room turns a false
                    // result into an exception when the database opens.
                    return new RoomOpenHelper.ValidationResult(false, "Article(com.sollelix.astro.data.models.newspaper.Article).\n"
                            + " Expected:\n" + _infoArticle + "\n"
                            + " Found:\n" + _existingArticle);
                }
                // Feed has feedUrl as its only key column, and its other three columns are
                // nullable text.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsFeed = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
                _columnsFeed.put("feedUrl", new androidx.room.util.TableInfo.Column("feedUrl", "TEXT", true, 1, null, 1));
                _columnsFeed.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsFeed.put("languageCode", new androidx.room.util.TableInfo.Column("languageCode", "TEXT", false, 0, null, 1));
                _columnsFeed.put("logo", new androidx.room.util.TableInfo.Column("logo", "TEXT", false, 0, null, 1));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesFeed = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoFeed = new androidx.room.util.TableInfo("Feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
                // The live Feed table must match exactly, indices included, and none are expected.
                final androidx.room.util.TableInfo _existingFeed = androidx.room.util.TableInfo.read(_db, "Feed");
                if (!_infoFeed.equals(_existingFeed)) {
                    return new RoomOpenHelper.ValidationResult(false, "Feed(com.sollelix.astro.data.models.newspaper.Feed).\n"
                            + " Expected:\n" + _infoFeed + "\n"
                            + " Found:\n" + _existingFeed);
                }
                // FeedUrl is keyed by host, and isAtomOnly is a NOT NULL INTEGER column.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsFeedUrl = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
                _columnsFeedUrl.put("host", new androidx.room.util.TableInfo.Column("host", "TEXT", true, 1, null, 1));
                _columnsFeedUrl.put("isAtomOnly", new androidx.room.util.TableInfo.Column("isAtomOnly", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysFeedUrl = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesFeedUrl = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoFeedUrl = new androidx.room.util.TableInfo("FeedUrl", _columnsFeedUrl, _foreignKeysFeedUrl, _indicesFeedUrl);
                final androidx.room.util.TableInfo _existingFeedUrl = androidx.room.util.TableInfo.read(_db, "FeedUrl");
                if (!_infoFeedUrl.equals(_existingFeedUrl)) {
                    return new RoomOpenHelper.ValidationResult(false, "FeedUrl(com.sollelix.astro.data.models.newspaper.FeedUrl).\n"
                            + " Expected:\n" + _infoFeedUrl + "\n"
                            + " Found:\n" + _existingFeedUrl);
                }
                // Seventeen expected columns whose nullability must agree with the CREATE
                // statement, for example alarmActive nullable and alarmTimeCal NOT NULL, or every
                // open fails.
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAlarm = new HashMap<String, androidx.room.util.TableInfo.Column>(17);
                _columnsAlarm.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsAlarm.put("alarmActive", new androidx.room.util.TableInfo.Column("alarmActive", "INTEGER", false, 0, null, 1));
                _columnsAlarm.put("alarmTime", new androidx.room.util.TableInfo.Column("alarmTime", "TEXT", false, 0, null, 1));
                _columnsAlarm.put("alarmTimeCal", new androidx.room.util.TableInfo.Column("alarmTimeCal", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("days", new androidx.room.util.TableInfo.Column("days", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("alarmTonePath", new androidx.room.util.TableInfo.Column("alarmTonePath", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("vibrate", new androidx.room.util.TableInfo.Column("vibrate", "INTEGER", false, 0, null, 1));
                _columnsAlarm.put("alarmName", new androidx.room.util.TableInfo.Column("alarmName", "TEXT", false, 0, null, 1));
                _columnsAlarm.put("difficulty", new androidx.room.util.TableInfo.Column("difficulty", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("everyChoice", new androidx.room.util.TableInfo.Column("everyChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("dayNightChoice", new androidx.room.util.TableInfo.Column("dayNightChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notifyPeriodChoice", new androidx.room.util.TableInfo.Column("notifyPeriodChoice", "TEXT", true, 0, null, 1));
                _columnsAlarm.put("hourMasterChoice", new androidx.room.util.TableInfo.Column("hourMasterChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("dayMasterChoice", new androidx.room.util.TableInfo.Column("dayMasterChoice", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notificationType", new androidx.room.util.TableInfo.Column("notificationType", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notificationTypeAlarm", new androidx.room.util.TableInfo.Column("notificationTypeAlarm", "INTEGER", true, 0, null, 1));
                _columnsAlarm.put("notificationHour", new androidx.room.util.TableInfo.Column("notificationHour", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAlarm = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesAlarm = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoAlarm = new androidx.room.util.TableInfo("Alarm", _columnsAlarm, _foreignKeysAlarm, _indicesAlarm);
                // An Alarm file built before a column was added would differ here and stop the
                // open.
                final androidx.room.util.TableInfo _existingAlarm = androidx.room.util.TableInfo.read(_db, "Alarm");
                if (!_infoAlarm.equals(_existingAlarm)) {
                    return new RoomOpenHelper.ValidationResult(false, "Alarm(com.sollelix.astro.data.persistence.alarm.Alarm).\n"
                            + " Expected:\n" + _infoAlarm + "\n"
                            + " Found:\n" + _existingAlarm);
                }
                final HashMap<String, androidx.room.util.TableInfo.Column> _columnsFitHours = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
                // date is key position 1 and hourOrder is position 2, matching PRIMARY KEY(date,
                // hourOrder) in createAllTables.
                _columnsFitHours.put("date", new androidx.room.util.TableInfo.Column("date", "TEXT", true, 1, null, 1));
                _columnsFitHours.put("hourOrder", new androidx.room.util.TableInfo.Column("hourOrder", "INTEGER", true, 2, null, 1));
                _columnsFitHours.put("hourMaster", new androidx.room.util.TableInfo.Column("hourMaster", "INTEGER", true, 0, null, 1));
                _columnsFitHours.put("fit", new androidx.room.util.TableInfo.Column("fit", "INTEGER", true, 0, null, 1));
                final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysFitHours = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
                final HashSet<androidx.room.util.TableInfo.Index> _indicesFitHours = new HashSet<androidx.room.util.TableInfo.Index>(0);
                final androidx.room.util.TableInfo _infoFitHours = new androidx.room.util.TableInfo("FitHours", _columnsFitHours, _foreignKeysFitHours, _indicesFitHours);
                final androidx.room.util.TableInfo _existingFitHours = androidx.room.util.TableInfo.read(_db, "FitHours");
                if (!_infoFitHours.equals(_existingFitHours)) {
                    return new RoomOpenHelper.ValidationResult(false, "FitHours(com.sollelix.astro.data.persistence.fit_hours.FitHours).\n"
                            + " Expected:\n" + _infoFitHours + "\n"
                            + " Found:\n" + _existingFitHours);
                }
                // All five tables matched, so the open continues.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "145b6b109d79a1ca25a54eda28ecb3f1", "64bd4fc7c5978dacd5286cc9589d6ad3");
        // Wraps the file name and this callback into the configuration the factory needs; the
        // factory itself comes from the database configuration, which decides the SQLite
        // implementation.
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _config = _sqliteConfigBuilder.build();
        final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_config);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread, since the deletes block on disk I/O.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so either every table is emptied or, on an
            // exception, none is. DELETE keeps the tables and their layouts and leaves the Alarm
            // AUTOINCREMENT counter as it was, so new alarm ids continue past the old ones.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Article`");
            _db.execSQL("DELETE FROM `Feed`");
            _db.execSQL("DELETE FROM `FeedUrl`");
            _db.execSQL("DELETE FROM `Alarm`");
            _db.execSQL("DELETE FROM `FitHours`");
            super.setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful was reached.
            super.endTransaction();
        }
    }

    @Override
    public final AlarmDao getAlarmDao() {
        // Double-checked locking: the fast path reads the volatile field with no lock, so only the
        // earliest callers synchronize, and the inner check stops two racing threads from each
        // building a DAO.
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
        // Same lazy pattern; the DAO keeps this database for its transactions and its observable
        // queries.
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
        // Returns the same FeedDaoImpl on every call once it has been built.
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
        // Same lazy, lock-on-first-use pattern as the other getters.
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
