// Stand-in for Cloud Firestore (its client is not served and its server is Google's): one in-memory document store for the life of the process.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    // Documents by full path ("groups/12/requests/uid"), each a map of stored values (see Mapper).
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private final List<Query.SnapshotRegistration> registrations = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, childPath(null, path, true));
    }

    /**
     * Joins parent and path and checks the result names a collection (odd number of segments) or a
     * document (even number). Empty paths and empty segments are rejected as the real client does.
     */
    static String childPath(String parent, String path, boolean collection) {
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Provided path must not be empty.");
        }
        String full = parent == null ? path : parent + "/" + path;
        String[] segments = full.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain empty segments.");
            }
        }
        if (collection && segments.length % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + full + " has " + segments.length);
        }
        if (!collection && segments.length % 2 == 1) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + full + " has " + segments.length);
        }
        return full;
    }

    private static String parentPath(String documentPath) {
        return documentPath.substring(0, documentPath.lastIndexOf('/'));
    }

    synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    /** The documents directly inside one collection, in insertion order. */
    synchronized List<DocumentSnapshot> documentsIn(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            if (parentPath(entry.getKey()).equals(collectionPath)) {
                result.add(new DocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return result;
    }

    /** Replaces the document (null deletes it), then tells the listeners on its collection. */
    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) {
            documents.remove(path);
        } else {
            documents.put(path, data);
        }
        String collectionPath = parentPath(path);
        for (Query.SnapshotRegistration registration : new ArrayList<>(registrations)) {
            if (registration.query.path.equals(collectionPath)) {
                registration.post(registration.query.run());
            }
        }
    }

    /** Sets one field of an existing document; false when there is no such document. */
    synchronized boolean update(String path, String field, Object value) {
        Map<String, Object> old = documents.get(path);
        if (old == null) {
            return false;
        }
        Map<String, Object> data = new LinkedHashMap<>(old);
        data.put(field, value);
        write(path, data);
        return true;
    }

    synchronized void addRegistration(Query.SnapshotRegistration registration) {
        registrations.add(registration);
    }

    synchronized void removeRegistration(Query.SnapshotRegistration registration) {
        registrations.remove(registration);
    }
}
