// Stand-in for Cloud Firestore's query result (the Firestore client is not served here): the matching documents, in query order.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public int size() {
        return documents.size();
    }
}
