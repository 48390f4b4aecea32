package co.lorlalin.myparagongadget.signup;

/**
 * Every class has it's "Responsibility"
 * For the SignUpActivity the View just displays content to the user, it has no idea of the apps logic.
 */
public interface SignUpActivityView {
    /**
     * Implemented by the screen. Each method receives localized text that is ready to show.
     */
    void signupSuccess(String text);

    void signUpError(String text);

    void validationSuccess(String text);

    void validationError(String text);
}
