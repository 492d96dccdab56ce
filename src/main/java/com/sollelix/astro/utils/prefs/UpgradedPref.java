/*
 * Keeps a boolean under the key upgraded in the shared PreferenceStore. The accessors live on the
 * static Holder exposed as Companion.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class UpgradedPref {
    public static final Holder Companion = new Holder();

    public static final class Holder extends SingletonHolder<UpgradedPref> {
        private Holder() {
            super(new UpgradedPref());
        }

        public final boolean isUpgraded() {
            // Returns false until setUpgraded(true) has been called and the value has reached the
            // store.
            return Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .getBoolean("upgraded", false);
        }

        public final void setUpgraded(boolean value) {
            Objects.requireNonNull(PreferenceStore.Companion.getInstance())
                    .putBoolean("upgraded", value);
        }
    }
}
