/*
 * Reads and writes one long value under a single preference key through the shared
 * PreferenceStore. The static Companion holds the one CachedPeriodEndPref, and callers reach the
 * getter and setter through Companion.getInstance().
 */
package com.sollelix.astro.utils.prefs;

public final class CachedPeriodEndPref {
    public static final Companion Companion = new Companion();

    private final String KEY = "cachedPeriodEndMillis";

    public final long getCachedPeriodEndMillis() {
        PreferenceStore preferenceStore = PreferenceStore.Companion.getInstance();
        // Returns 0 both when the key was never written and when getInstance() yields null.
        // Callers cannot tell those two cases apart.
        return preferenceStore != null ? preferenceStore.getLong(KEY, 0L) : 0L;
    }

    public final void setCachedPeriodEndMillis(long value) {
        PreferenceStore preferenceStore = PreferenceStore.Companion.getInstance();
        // With no store, the write is dropped silently instead of throwing.
        if (preferenceStore != null) {
            preferenceStore.putLong(KEY, value);
        }
    }

    public static final class Companion extends SingletonHolder<CachedPeriodEndPref> {
        private Companion() {
            super(new CachedPeriodEndPref());
        }
    }
}
