/*
 * Reads and writes an int under the key interstitialDisplay in the shared PreferenceStore. The
 * getter and setter are instance methods on the class.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class InterstitialDisplayPref {

    static {
        new Companion();
    }

    private final String KEY = "interstitialDisplay";

    public final int getInterstitialDisplay() {
        // Returns 0 when no value has been stored. requireNonNull throws if no store instance is
        // available.
        return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .getInt(KEY, 0);
    }

    public final void setInterstitialDisplay(int value) {
        Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .putInt(KEY, value);
    }

    public static final class Companion extends SingletonHolder<InterstitialDisplayPref> {
        private Companion() {
            super(new InterstitialDisplayPref());
        }
    }
}
