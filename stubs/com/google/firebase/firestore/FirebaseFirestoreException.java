// Stand-in for Cloud Firestore's error type (the Firestore client is not served here): a FirebaseException with a message.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
