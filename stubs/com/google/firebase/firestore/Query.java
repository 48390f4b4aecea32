// Stand-in for Cloud Firestore's query (the Firestore client is not served here): equality filters, ordering, cursor and limit run over the in-memory store.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<String> filterFields;
    private final List<Object> filterValues;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private long limit = -1;
    private DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
        filterFields = new ArrayList<>();
        filterValues = new ArrayList<>();
        orderFields = new ArrayList<>();
        orderDirections = new ArrayList<>();
    }

    private Query(Query other) {
        firestore = other.firestore;
        path = other.path;
        filterFields = new ArrayList<>(other.filterFields);
        filterValues = new ArrayList<>(other.filterValues);
        orderFields = new ArrayList<>(other.orderFields);
        orderDirections = new ArrayList<>(other.orderDirections);
        limit = other.limit;
        startAfter = other.startAfter;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = new Query(this);
        query.filterFields.add(field);
        query.filterValues.add(Mapper.toStored(value));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = new Query(this);
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /** The last limit in a chain wins. */
    public Query limit(long limit) {
        Query query = new Query(this);
        query.limit = limit;
        return query;
    }

    /** Starts the results after this document's position in the query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        if (snapshot == null) {
            throw new NullPointerException("Provided snapshot must not be null.");
        }
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot that doesn't exist for startAfter().");
        }
        Query query = new Query(this);
        query.startAfter = snapshot;
        return query;
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete when it is returned, unlike the real client, which
        // completes it later from the server or local cache.
        return Tasks.forResult(run());
    }

    /**
     * Reports the current result, then again after every write to a document of this collection,
     * until remove() or the activity's onStop. Each report is posted to the main looper.
     */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        SnapshotRegistration registration = new SnapshotRegistration(this, activity, listener);
        firestore.addRegistration(registration);
        registration.post(run());
        return registration;
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : firestore.documentsIn(path)) {
            if (matches(document.getData())) {
                result.add(document);
            }
        }
        Comparator<DocumentSnapshot> order = new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                return compareInOrder(a, b);
            }
        };
        Collections.sort(result, order);
        if (startAfter != null) {
            List<DocumentSnapshot> after = new ArrayList<>();
            for (DocumentSnapshot document : result) {
                if (compareInOrder(document, startAfter) > 0) {
                    after.add(document);
                }
            }
            result = after;
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        return new QuerySnapshot(Collections.unmodifiableList(result));
    }

    /** Equality filters must match; a document without an orderBy field is left out, as in Firestore. */
    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < filterFields.size(); i++) {
            String field = filterFields.get(i);
            // The field name is matched as one top-level key, so a dotted path such as "a.b" does
            // not reach into nested maps as it does in Firestore.
            if (!data.containsKey(field) || Mapper.compareValues(data.get(field), filterValues.get(i)) != 0) {
                return false;
            }
        }
        for (String field : orderFields) {
            if (!data.containsKey(field)) {
                return false;
            }
        }
        return true;
    }

    /** By each orderBy field in turn, then by document id in the direction of the last orderBy. */
    private int compareInOrder(DocumentSnapshot a, DocumentSnapshot b) {
        Direction last = Direction.ASCENDING;
        for (int i = 0; i < orderFields.size(); i++) {
            String field = orderFields.get(i);
            last = orderDirections.get(i);
            int c = Mapper.compareValues(a.getData().get(field), b.getData().get(field));
            if (c != 0) {
                return last == Direction.DESCENDING ? -c : c;
            }
        }
        int c = a.getId().compareTo(b.getId());
        return last == Direction.DESCENDING ? -c : c;
    }

    /** A live listener; it ends on remove() or when its activity stops. */
    static class SnapshotRegistration implements ListenerRegistration {

        final Query query;
        private final EventListener<QuerySnapshot> listener;
        private final Application application;
        private final Application.ActivityLifecycleCallbacks callbacks;
        private volatile boolean active = true;

        SnapshotRegistration(Query query, final Activity activity, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
            application = activity.getApplication();
            callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity stopped) {
                    if (stopped == activity) {
                        remove();
                    }
                }

                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                }
            };
            application.registerActivityLifecycleCallbacks(callbacks);
        }

        void post(final QuerySnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            if (!active) {
                return;
            }
            active = false;
            query.firestore.removeRegistration(this);
            application.unregisterActivityLifecycleCallbacks(callbacks);
        }
    }
}
