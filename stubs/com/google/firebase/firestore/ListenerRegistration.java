// Stand-in for Cloud Firestore's listener handle (the Firestore client is not served here): remove() stops the events.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
