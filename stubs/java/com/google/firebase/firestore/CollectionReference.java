// Replacement for firebase-firestore's CollectionReference: a collection of the in-process document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /** Every document of the collection, in the order they were first written. */
    public Task<QuerySnapshot> get() {
        // Real Firestore orders these by document ID instead.
        return Tasks.forResult(new QuerySnapshot(firestore.readAll(path)));
    }
}
