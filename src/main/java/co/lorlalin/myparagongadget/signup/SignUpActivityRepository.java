package co.lorlalin.myparagongadget.signup;

import android.content.Context;

/**
 * The Repository is responsible for managing the data
 */
public interface SignUpActivityRepository {
    /**
     * Asynchronous. Results are reported only through the presenter given to the implementation.
     */
    void performSignUp(final Context context, final String nick, final String mail, final String password, final String photoRef);
}
