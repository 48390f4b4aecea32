package co.lorlalin.myparagongadget.signup;

import android.content.Context;

/**
 * Every class has it's "Responsibility"
 * For the SignUpActivity the Presenter just handles the callbacks from the repository to the view
 */
public interface SignUpActivityPresenter {

    /**
     * Returns at once. The outcome arrives later through the four callback methods below.
     */
    void startSignUp(Context context,String nick, String mail, String password, String photoRef);

    void signupSuccess(String text);

    void signUpError(String text);

    void validationSuccess(String text);

    void validationError(String text);
}
