// Stand-in for Cloud Firestore's document reference (the Firestore client is not served here): reads and writes one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/**
 * Each task here is already complete when returned, unlike Cloud Firestore, whose reads and writes
 * finish later through its client.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, FirebaseFirestore.childPath(path, collectionPath, true));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, firestore.read(path)));
    }

    /** Replaces the whole document with the object's properties. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        Object stored = Mapper.toStored(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: "
                    + data.getClass().getName());
        }
        firestore.write(path, (Map<String, Object>) stored);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        if (!firestore.update(path, field, Mapper.toStored(value))) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }
}
