/*
 * Keeps one string under the key currentHour in the shared PreferenceStore. Callers reach the
 * accessors directly on the static Holder exposed as Companion.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class CurrentHourPref {
    public static final Holder Companion = new Holder();

    public static final class Holder extends SingletonHolder<CurrentHourPref> {
        private Holder() {
            super(new CurrentHourPref());
        }

        public final String getCurrentHour() {
            // Yields the text "0" until a value is written. Callers parsing it as a number
            // therefore get zero, not an exception.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString("currentHour", "0");
        }

        public final void setCurrentHour(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString("currentHour", value);
        }
    }
}
