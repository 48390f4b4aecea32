// Stand-in for a picked Google account (Google sign-in is not served here). Its ID token is the stand-in's own, a JSON
// object {"email": ..., "name": ..., "picture": ...} that the stand-in FirebaseAuth reads in signInWithCredential.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {

    private final String idToken;

    public GoogleSignInAccount(String email, String displayName, String photoUrl) {
        try {
            idToken = new JSONObject().put("email", email).put("name", displayName).put("picture", photoUrl).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getIdToken() {
        return idToken;
    }
}
