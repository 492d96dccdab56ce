/*
 * Keeps a string under the key hoursSearchEndPeriod in the shared PreferenceStore. The Holder
 * exposes the getter, the setter and the key name for code that reads the key directly.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class HoursSearchEndPref {
    public static final Holder Companion = new Holder();

    private static final String KEY = "hoursSearchEndPeriod";

    public static final class Holder extends SingletonHolder<HoursSearchEndPref> {
        private Holder() {
            super(new HoursSearchEndPref());
        }

        public final String getHoursSearchEnd() {
            // Returns an empty string until a value is saved. Callers should treat that as unset
            // before parsing.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "");
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setHoursSearchEnd(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
