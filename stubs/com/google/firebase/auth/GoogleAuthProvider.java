// Stand-in for Firebase Auth's Google provider (Firebase Auth is not served here): wraps a Google ID token in a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    // The access token is not used by the stand-in (the code passes null).
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
