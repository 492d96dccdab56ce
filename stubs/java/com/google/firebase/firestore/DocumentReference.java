// Replacement for firebase-firestore's DocumentReference: one document of the in-process document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        // Already complete; real Firestore tasks complete later.
        return Tasks.forResult(new DocumentSnapshot(id, firestore.read(collection, id)));
    }

    /** Replaces the document with data (a Map or a plain object). */
    public Task<Void> set(Object data) {
        firestore.write(collection, id, data, false);
        return Tasks.forResult(null);
    }

    /** With SetOptions.merge() the fields of data are merged into the stored document. */
    public Task<Void> set(Object data, SetOptions options) {
        firestore.write(collection, id, data, options.isMerge());
        return Tasks.forResult(null);
    }
}
