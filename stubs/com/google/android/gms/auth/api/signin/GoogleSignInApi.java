// Stand-in for the Google sign-in API (Google sign-in is not served here; there is no account picker). The sign-in
// Intent has action ACTION_SIGN_IN; the picker's result data names the account with the String extras
// EXTRA_EMAIL ("email", required), EXTRA_DISPLAY_NAME ("displayName") and EXTRA_PHOTO_URL ("photoUrl").
// No data or no "email" extra means no account was picked.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STANDIN_SIGN_IN";
    String EXTRA_EMAIL = "email";
    String EXTRA_DISPLAY_NAME = "displayName";
    String EXTRA_PHOTO_URL = "photoUrl";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
