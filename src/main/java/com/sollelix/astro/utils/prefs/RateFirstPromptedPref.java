package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class RateFirstPromptedPref {
    public static final Companion Companion = new Companion();

    private static final String KEY = "rateFirstPrompted";

    public static final class Companion extends SingletonHolder<RateFirstPromptedPref> {
        private Companion() {
            super(new RateFirstPromptedPref());
        }

        public final long getRateFirstPrompted() {
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getLong(getKeyName(), 0L);
        }

        public final String getKeyName() {
            return KEY;
        }

        public final void setRateFirstPrompted(long value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putLong(getKeyName(), value);
        }
    }
}
