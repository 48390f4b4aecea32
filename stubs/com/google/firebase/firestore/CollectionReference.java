// Stand-in for Cloud Firestore's collection reference (the Firestore client is not served here): a Query over one collection of the in-memory store.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, FirebaseFirestore.childPath(path, documentPath, false));
    }
}
