/*
 * Wraps the private SharedPreferences file named "astro" behind typed getters and putters for
 * boolean, int, long and string values. The file handle is opened once when the class loads.
 * Companion.getInstance() hands out one lazily created PreferenceStore, and every pref class above
 * reads and writes through it.
 */
package com.sollelix.astro.utils.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sollelix.astro.AstroApp;

import java.util.Objects;

public final class PreferenceStore {

    private static volatile PreferenceStore instance;
    public static final Companion Companion = new Companion();
    private static final SharedPreferences preferences;

    static {
        // The static initializer runs on first use of this class. If AstroApp has no instance yet,
        // requireNonNull throws and class loading fails, so the application object must exist
        // before any pref is touched.
        Application application = AstroApp.Companion.getInstance();
        Objects.requireNonNull(application);
        // MODE_PRIVATE limits the file to this app.
        preferences = application.getSharedPreferences("astro", Context.MODE_PRIVATE);
    }

    public PreferenceStore() {
        if (preferences == null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class");
        }
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return Objects.requireNonNull(preferences).getBoolean(Objects.requireNonNull(key), defaultValue);
    }

    public final int getInt(String key, int defaultValue) {
        return Objects.requireNonNull(preferences).getInt(Objects.requireNonNull(key), defaultValue);
    }

    public final long getLong(String key, long defaultValue) {
        return Objects.requireNonNull(preferences).getLong(Objects.requireNonNull(key), defaultValue);
    }

    public final String getString(String key, String defaultValue) {
        // The outer requireNonNull makes this throw rather than return null, for example when the
        // caller passes a null default and the key is absent.
        return Objects.requireNonNull(
                Objects.requireNonNull(preferences).getString(Objects.requireNonNull(key), defaultValue));
    }

    public final void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously. A read
        // right after a put therefore sees the new value.
        Objects.requireNonNull(preferences).edit().putBoolean(Objects.requireNonNull(key), value).apply();
    }

    public final void putInt(String key, int value) {
        Objects.requireNonNull(preferences).edit().putInt(Objects.requireNonNull(key), value).apply();
    }

    public final void putLong(String key, long value) {
        Objects.requireNonNull(preferences).edit().putLong(Objects.requireNonNull(key), value).apply();
    }

    public final void putString(String key, String value) {
        Objects.requireNonNull(preferences).edit().putString(Objects.requireNonNull(key), value).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock. The second
         * null check inside the lock stops two threads that both saw null from each creating an
         * instance.
         */
        public final PreferenceStore getInstance() {
            // Double check locking pattern
            if (instance == null) {
                synchronized (PreferenceStore.class) {
                    if (instance == null) {
                        instance = new PreferenceStore();
                    }
                }
            }
            return instance;
        }
    }
}
