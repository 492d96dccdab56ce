/*
 * Keeps a string under the key localePref in the shared PreferenceStore. The accessors are
 * instance methods reached through Companion.getInstance().
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class LocalePref {
    public static final Holder Companion = new Holder();

    private final String KEY = "localePref";

    public final String getLocalePref() {
        // An empty string means no locale has been saved yet.
        return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .getString(KEY, "");
    }

    public final void setLocalePref(String value) {
        Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                .putString(KEY, value);
    }

    public static final class Holder extends SingletonHolder<LocalePref> {
        private Holder() {
            super(new LocalePref());
        }
    }
}
