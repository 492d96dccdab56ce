/*
 * Keeps a string under the key tempCurrentHour in the shared PreferenceStore. The Holder exposes
 * the getter, the setter and the key name for direct readers.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class TempCurrentHourPref {
    public static final Holder Companion = new Holder();

    private static final String KEY = "tempCurrentHour";

    public static final class Holder extends SingletonHolder<TempCurrentHourPref> {
        private Holder() {
            super(new TempCurrentHourPref());
        }

        public final String getTempCurrentHour() {
            // Returns an empty string until a value is saved. Callers should check for that before
            // parsing an hour.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "");
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setTempCurrentHour(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
