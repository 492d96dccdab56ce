/*
 * Keeps a string under the key hoursSearchStartPeriod in the shared PreferenceStore. The Holder
 * exposes the getter, the setter and the key name for code that reads the key directly.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class HoursSearchStartPref {
    public static final Holder Companion = new Holder();

    private static final String KEY = "hoursSearchStartPeriod";

    public static final class Holder extends SingletonHolder<HoursSearchStartPref> {
        private Holder() {
            super(new HoursSearchStartPref());
        }

        public final String getHoursSearchStart() {
            // Returns an empty string until a value is saved. Callers should treat that as unset
            // before parsing.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "");
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setHoursSearchStart(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
