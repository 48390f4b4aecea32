// Stand-in for Firebase Auth's credential (Firebase Auth is not served here): carries the Google ID token it was made from.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
