/*
 * Connects the sign-up screen to its repository. startSignUp hands the form data to the
 * repository, and each result the repository reports is passed to the view with its text
 * unchanged.
 */
package co.lorlalin.myparagongadget.signup;

import android.content.Context;

/**
 * Every class has it's "Responsibility"
 * For the SignUpActivity the Presenter just handles the callbacks from the repository to the view
 */
class SignUpActivityPresenterImpl implements SignUpActivityPresenter {
    private SignUpActivityView view;
    private SignUpActivityRepository repository;

    public SignUpActivityPresenterImpl(SignUpActivityView view) {
        this.view = view;
        // Each presenter makes its own repository and gives it this presenter, so the repository's
        // results always come back to the view passed in here.
        repository = new SignUpActivityRepositoryImpl(this);
    }

    @Override
    public void signupSuccess(String text) {
        view.signupSuccess(text);
    }

    @Override
    public void signUpError(String text) {
        view.signUpError(text);
    }

    @Override
    public void startSignUp(Context context,String nick, String mail, String password,String photoRef) {
        repository.performSignUp(context,nick,mail,password,photoRef);
    }

    @Override
    public void validationError(String text) {
        view.validationError(text);
    }

    @Override
    public void validationSuccess(String text) {
        view.validationSuccess(text);
    }
}
