/*
 * Sign-in operations for email and password or for a Google account, each given a Context.
 */
package co.lorlalin.myparagongadget.login;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface LoginActivityRepository {
    void doLogin(String email, String password, Context context);
    void googleLogin(GoogleSignInAccount account, Context context);
}
