/*
 * Callbacks a login screen implements to receive the email and Google sign-in results as
 * ready-to-show messages.
 */
package co.lorlalin.myparagongadget.login;

public interface LoginActivityView {

    void onLoginSuccess(String message);
    void onLoginError(String errorMessage);
    void onGoogleLoginError(String message);
    void onGoogleLoginSuccess(String message);

}
