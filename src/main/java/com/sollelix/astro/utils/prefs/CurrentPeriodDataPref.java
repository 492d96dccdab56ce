/*
 * Keeps one string under the key currentPeriodData in the shared PreferenceStore. Unlike several
 * sibling prefs, the accessors are instance methods, so callers first fetch the instance via
 * Companion.getInstance().
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class CurrentPeriodDataPref {
    public static final Holder Companion = new Holder();

    private final String KEY = "currentPeriodData";

    public final String getCurrentPeriodData() {
        // Before any write this returns the literal pattern text "dd/MM/yyyy" itself, not a
        // formatted date.
        return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .getString(KEY, "dd/MM/yyyy");
    }

    public final void setCurrentPeriodData(String value) {
        Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .putString(KEY, value);
    }

    public static final class Holder extends SingletonHolder<CurrentPeriodDataPref> {
        private Holder() {
            super(new CurrentPeriodDataPref());
        }
    }
}
