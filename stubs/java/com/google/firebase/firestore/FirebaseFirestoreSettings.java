// Replacement for firebase-firestore's FirebaseFirestoreSettings: settings holder built by its Builder (no options are used by the in-process store).
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        public Builder() {
        }

        /**
         * Returns settings that hold no options, unlike the library's build(), which keeps its
         * host and persistence defaults.
         */
        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
