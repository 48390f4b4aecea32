// Stand-in for Cloud Firestore's document snapshot (the Firestore client is not served here): one document's data as it was when read.
package com.google.firebase.firestore;

import java.util.Map;

/**
 * Keeps only the path and data, without the read metadata, such as isFromCache, of Cloud
 * Firestore's snapshot.
 */
public class DocumentSnapshot {

    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    String getPath() {
        return path;
    }

    Map<String, Object> getData() {
        return data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getString(String field) {
        Object value = data == null ? null : data.get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        return Mapper.toBean(data, valueType);
    }
}
