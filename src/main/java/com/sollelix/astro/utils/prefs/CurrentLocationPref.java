/*
 * Keeps one string under the key currentLocation in the shared PreferenceStore. The Companion
 * exposes the accessors and the key name, so other code can refer to the same key without retyping
 * it.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class CurrentLocationPref {
    public static final Companion Companion = new Companion();

    private static final String KEY = "currentLocation";

    public static final class Companion extends SingletonHolder<CurrentLocationPref> {
        private Companion() {
            super(new CurrentLocationPref());
        }

        public final String getCurrentLocation() {
            // The default "0.0" is returned until a location string has been stored.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "0.0");
        }

        /**
         * Both accessors read the key through this method, so the key constant is the single
         * source for reads, writes and outside readers.
         */
        public final String getKeyName() {
            return KEY;
        }

        public final void setCurrentLocation(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
