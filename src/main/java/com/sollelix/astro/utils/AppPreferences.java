/*
 * Wraps the application's default SharedPreferences in one eagerly built singleton and exposes
 * typed settings over it. Static read and write functions take the store as a parameter and
 * forward to private accessors. Settings maps each preference key and its default to a getter or
 * setter that goes through getStore to that same singleton. Doubles are kept as their raw 64-bit
 * patterns in long slots, so a double key must be read and written only through readDouble and
 * writeDouble. String writes commit synchronously; every other write is applied asynchronously.
 */
package com.sollelix.astro.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollelix.astro.AstroApp;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppPreferences {
    /**
     * Built when the class initializes, so AstroApp.networkMonitor must already hold the
     * application the first time AppPreferences or Settings is used.
     */
    private static final AppPreferences instance = new AppPreferences();
    private final SharedPreferences preferences;
    /**
     * Holds no state of its own; every property reaches the store through getStore.
     */
    public static final AppPreferences.Settings settings = new AppPreferences.Settings(null);

    private AppPreferences() {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(AstroApp.networkMonitor.getApplication());
    }

    private final String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    /**
     * The default is encoded to bits and decoded back, so a missing key returns it unchanged: 1.5
     * becomes its bit pattern and comes back as 1.5. A key written as a plain long would be
     * reinterpreted, so writeLong of 1 reads back as a tiny subnormal double, not 1.0.
     */
    private final double getDouble(String key, double defaultValue) {
        return Double.longBitsToDouble(this.preferences.getLong(key, Double.doubleToRawLongBits(defaultValue)));
    }

    private final int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    /**
     * commit blocks until the write is stored and returns whether it succeeded; the other put
     * methods use apply, which returns at once and reports nothing.
     */
    private final boolean putString(String key, String value) {
        return this.preferences.edit().putString(key, value).commit();
    }

    private final long getLong(String key, long defValue) {
        return this.preferences.getLong(key, defValue);
    }

    /**
     * Stores the raw bit pattern, so NaN and -0.0 are kept exactly.
     */
    private final void putDouble(String key, double value) {
        this.preferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    private final void putInt(String key, int value) {
        this.preferences.edit().putInt(key, value).apply();
    }

    private final boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    private final void putLong(String key, long value) {
        this.preferences.edit().putLong(key, value).apply();
    }

    private final void putBoolean(String key, boolean value) {
        this.preferences.edit().putBoolean(key, value).apply();
    }

    public static final AppPreferences getInstance() {
        return instance;
    }

    /**
     * The static forwarders accept any AppPreferences, but the private constructor means
     * getInstance returns the only one built.
     */
    public static final String readString(AppPreferences prefs, String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static final double readDouble(AppPreferences prefs, String key, double defValue) {
        return prefs.getDouble(key, defValue);
    }

    public static final int readInt(AppPreferences prefs, String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static final boolean writeString(AppPreferences prefs, String key, String value) {
        return prefs.putString(key, value);
    }

    public static final long readLong(AppPreferences prefs, String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static final void writeDouble(AppPreferences prefs, String key, double value) {
        prefs.putDouble(key, value);
    }

    public static final void writeInt(AppPreferences prefs, String key, int value) {
        prefs.putInt(key, value);
    }

    public static final boolean readBoolean(AppPreferences prefs, String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static final void writeLong(AppPreferences prefs, String key, long value) {
        prefs.putLong(key, value);
    }

    public static final void writeBoolean(AppPreferences prefs, String key, boolean value) {
        prefs.putBoolean(key, value);
    }

    public static final class Settings {

        private Settings() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the private one.
         */
        public Settings(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isDisplayAds() {
            return AppPreferences.readBoolean(getStore(), "display_ads", false);
        }

        public final void setDisplayAds(boolean value) {
            AppPreferences.writeBoolean(getStore(), "display_ads", value);
        }

        /**
         * Default 5 when the key has never been stored.
         */
        public final long getRateDisplayCount() {
            return AppPreferences.readLong(getStore(), "rate_display_count", 5L);
        }

        public final void setRateDisplayCount(long value) {
            AppPreferences.writeLong(getStore(), "rate_display_count", value);
        }

        /**
         * Returns -1 until a value is written.
         */
        public final long getInterstitialAdDisplayInterval() {
            return AppPreferences.readLong(getStore(), "interstitial_ad_display_interval", -1L);
        }

        public final void setInterstitialAdDisplayInterval(long value) {
            AppPreferences.writeLong(getStore(), "interstitial_ad_display_interval", value);
        }

        /**
         * Default two days; getArticleMaxAge reads the same key.
         */
        public final long getArticlesLifeLengthDays() {
            return AppPreferences.readLong(getStore(), "articles_life_length_days", 2L);
        }

        public final void setArticlesLifeLengthDays(long value) {
            AppPreferences.writeLong(getStore(), "articles_life_length_days", value);
        }

        /**
         * Default 15; getCheckIntervalMinutes returns the same value.
         */
        public final long getArticlesRefreshInterval() {
            return AppPreferences.readLong(getStore(), "articles_refresh_interval", 15L);
        }

        public final void setArticlesRefreshInterval(long value) {
            AppPreferences.writeLong(getStore(), "articles_refresh_interval", value);
        }

        public final boolean isRemoveAds() {
            return AppPreferences.readBoolean(getStore(), "remove_ads", false);
        }

        public final void setRemoveAds(boolean value) {
            AppPreferences.writeBoolean(getStore(), "remove_ads", value);
        }

        /**
         * Reads KEY_ALARM_WAIT_TO_GO_HOME with default 1; setAlarmWaitToStop below writes the
         * separate key read by getAlarmWaitToStop.
         */
        public final long getAlarmWaitToGoHome() {
            return AppPreferences.readLong(getStore(), "KEY_ALARM_WAIT_TO_GO_HOME", 1L);
        }

        public final void setAlarmWaitToStop(long value) {
            AppPreferences.writeLong(getStore(), "KEY_ALARM_WAIT_TO_STOP", value);
        }

        /**
         * Default 2 when unset.
         */
        public final long getAlarmWaitToStop() {
            return AppPreferences.readLong(getStore(), "KEY_ALARM_WAIT_TO_STOP", 2L);
        }

        /**
         * Format index, 0 until set; timeFormatIndex returns the same value.
         */
        public final int getHoursFormat() {
            return AppPreferences.readInt(getStore(), "KEY_HOURS_FORMAT", 0);
        }

        public final void setHoursFormat(int value) {
            AppPreferences.writeInt(getStore(), "KEY_HOURS_FORMAT", value);
        }

        /**
         * dateFormatIndex reads through this getter.
         */
        public final int getDaysFormat() {
            return AppPreferences.readInt(getStore(), "KEY_DAYS_FORMAT", 0);
        }

        public final void setDaysFormat(int value) {
            AppPreferences.writeInt(getStore(), "KEY_DAYS_FORMAT", value);
        }

        /**
         * getNotificationsState is an alias for this value, default 0.
         */
        public final int getNotificationsInStatus() {
            return AppPreferences.readInt(getStore(), "KEY_NOTIFICATIONS_IN_STATUS", 0);
        }

        public final void setNotificationsInStatus(int value) {
            AppPreferences.writeInt(getStore(), "KEY_NOTIFICATIONS_IN_STATUS", value);
        }

        /**
         * Defaults to 0.0 when unset; no range check is applied on read or write.
         */
        public final double getLon() {
            return AppPreferences.readDouble(getStore(), "KEY_LON", 0.0D);
        }

        public final void setLon(double value) {
            AppPreferences.writeDouble(getStore(), "KEY_LON", value);
        }

        /**
         * Same bit encoding and 0.0 default as getLon.
         */
        public final double getLat() {
            return AppPreferences.readDouble(getStore(), "KEY_LAT", 0.0D);
        }

        public final void setLat(double value) {
            AppPreferences.writeDouble(getStore(), "KEY_LAT", value);
        }

        /**
         * The null check substitutes the default again, so callers never receive null.
         */
        public final String getProVersionUrl() {
            String url = AppPreferences.readString(getStore(), "pro_version_url", "com.example.astro");
            return url != null ? url : "com.example.astro";
        }

        /**
         * Goes through writeString, which commits synchronously; the boolean result is dropped
         * here.
         */
        public final void setProVersionUrl(String value) {
            AppPreferences.writeString(getStore(), "pro_version_url", value);
        }

        /**
         * Fit and not-fit counts as JSON, read back through getFitGson/getNotFitGson.
         */
        public final void setNotFitGson(String value) {
            AppPreferences.writeString(getStore(), "NOT_FIT_GSON", value);
        }

        /**
         * Pairs with getFitGson; the commit result is discarded as well.
         */
        public final void setFitGson(String value) {
            AppPreferences.writeString(getStore(), "FIT_GSON", value);
        }

        /**
         * Each call returns the same singleton, so a value written through one Settings call is
         * seen by later reads elsewhere.
         */
        public final AppPreferences getStore() {
            return AppPreferences.getInstance();
        }

        /**
         * Alias of isDisplayAds, with the same key and the default false.
         */
        public final boolean isAdsEnabled() {
            return isDisplayAds();
        }

        public final int getNotificationsState() {
            return getNotificationsInStatus();
        }

        public final long getArticleMaxAge() {
            return getArticlesLifeLengthDays();
        }

        public final long getCheckIntervalMinutes() {
            return getArticlesRefreshInterval();
        }

        /**
         * Minutes after which a passed notification is deleted.
         */
        public final long getDeleteDelayMinutes() {
            return AppPreferences.readLong(getStore(), "delete_delay_minutes", 1L);
        }

        /**
         * Version 1 limits the clock update to the status notification; 0 (default) is the full path.
         */
        public final int getCurrentVersion() {
            return AppPreferences.readInt(getStore(), "current_version", 0);
        }

        public final int dateFormatIndex() {
            return getDaysFormat();
        }

        public final int timeFormatIndex() {
            return getHoursFormat();
        }

        /**
         * Returns the empty default until setFitGson has written a value.
         */
        public final String getFitGson() {
            return AppPreferences.readString(getStore(), "FIT_GSON", "");
        }

        public final String getNotFitGson() {
            return AppPreferences.readString(getStore(), "NOT_FIT_GSON", "");
        }
    }
}
