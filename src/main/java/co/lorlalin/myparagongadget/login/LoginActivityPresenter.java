/*
 * Contract between the login screen and its data layer: requestLogin and startGoogleLogin begin a
 * sign-in, and the on* methods carry each result back as a message string.
 */
package co.lorlalin.myparagongadget.login;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface LoginActivityPresenter {
    void onLoginSuccess(String message);
    void onLoginError(String error);
    void requestLogin(String email, String password, Context context);
    void startGoogleLogin(GoogleSignInAccount account, Context context);
    void onGoogleLoginSuccess(String message);
    void onGoogleLoginError(String error);
}
