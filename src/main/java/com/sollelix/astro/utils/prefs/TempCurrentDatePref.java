package com.sollelix.astro.utils.prefs;

import java.util.Objects;

/**
 * Write-only temporary date string, with its key exposed for readers.
 */
public final class TempCurrentDatePref {
    public static final Companion Companion = new Companion();

    private static final String KEY = "tempCurrentDate";

    public static final class Companion extends SingletonHolder<TempCurrentDatePref> {
        private Companion() {
            super(new TempCurrentDatePref());
        }

        public final String getKeyName() {
            return KEY;
        }

        /**
         * A null store throws here rather than skipping the write.
         */
        public final void setTempCurrentDate(String value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putString(getKeyName(), value);
        }
    }
}
