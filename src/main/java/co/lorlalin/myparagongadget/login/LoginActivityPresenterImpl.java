/*
 * Relays between a LoginActivityView and a LoginActivityRepositoryImpl: the two start methods
 * forward to the repository, and each success or error callback is passed unchanged to the view.
 * The repository is created in the constructor with this presenter, so it can call those
 * callbacks.
 */
package co.lorlalin.myparagongadget.login;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

class LoginActivityPresenterImpl implements LoginActivityPresenter {

    private LoginActivityView mView;
    private LoginActivityRepository repository;

    public LoginActivityPresenterImpl(LoginActivityView activityView) {
        this.mView = activityView;
        // Created after mView is set, so a callback from the repository always finds the view
        // assigned.
        this.repository = new LoginActivityRepositoryImpl(this);
    }

    @Override
    public void onLoginSuccess(String message) {
        mView.onLoginSuccess(message);
    }

    @Override
    public void onLoginError(String error) {
        mView.onLoginError(error);
    }

    @Override
    public void requestLogin(String email, String password, Context context) {
        repository.doLogin(email, password, context);
    }

    @Override
    public void startGoogleLogin(GoogleSignInAccount account, Context context) {
        repository.googleLogin(account, context);
    }

    @Override
    public void onGoogleLoginSuccess(String message) {
        mView.onGoogleLoginSuccess(message);
    }

    @Override
    public void onGoogleLoginError(String error) {
        mView.onGoogleLoginError(error);
    }
}
