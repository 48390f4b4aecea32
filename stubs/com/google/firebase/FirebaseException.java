// Stand-in for Firebase's base exception (the Firebase SDK is not served here): the stubs fail with it, carrying a message.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
