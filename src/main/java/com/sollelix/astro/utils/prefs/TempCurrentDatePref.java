/*
 * Keeps a string under the key tempCurrentDate in the shared PreferenceStore. The Holder exposes
 * the getter, the setter and the key name.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

/**
 * Temporary date string, with its key exposed for readers.
 */
public final class TempCurrentDatePref {
    public static final Holder Companion = new Holder();

    private static final String KEY = "tempCurrentDate";

    public static final class Holder extends SingletonHolder<TempCurrentDatePref> {
        private Holder() {
            super(new TempCurrentDatePref());
        }

        public final String getTempCurrentDate() {
            // Returns an empty string when no date has been saved. requireNonNull throws if no
            // store instance is available, so the app instance must exist first.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getString(getKeyName(), "");
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setTempCurrentDate(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
