package com.sollelix.astro.utils.prefs;

import java.util.Objects;

/**
 * Temporary hour stored as text, separate from the main current hour value.
 */
public final class TempCurrentHourPref {
    public static final Companion Companion = new Companion();

    private static final String KEY = "tempCurrentHour";

    public static final class Companion extends SingletonHolder<TempCurrentHourPref> {
        private Companion() {
            super(new TempCurrentHourPref());
        }

        public final String getTempCurrentHour() {
            // Empty string means nothing has been saved yet.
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
