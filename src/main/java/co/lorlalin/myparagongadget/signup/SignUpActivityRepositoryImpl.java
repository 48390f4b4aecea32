/*
 * Registers a new account by chaining four asynchronous Firebase steps, each started only inside
 * the completion listener of the step before. The steps are creating the email and password user,
 * uploading the avatar file to Storage, writing a document keyed by the uid into the Firestore
 * "users" collection, and sending a verification mail. Every outcome reaches the view only through
 * the presenter given to the constructor. If the upload or the document write fails, the account
 * just created is deleted.
 */
package co.lorlalin.myparagongadget.signup;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Users;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every class has it's "Responsibility"
 * For the SignUpActivity the Repository is responsible to manage the data and logic of the application
 */
class SignUpActivityRepositoryImpl implements SignUpActivityRepository {

    /**
     * Receives every result; all of its calls happen later, from completion listeners, after
     * performSignUp has already returned.
     */
    private SignUpActivityPresenter presenter;
    /**
     * Default Firestore and Storage instances, fetched once when the repository is built and
     * reused for every sign-up.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseStorage mFirebaseStorage = FirebaseStorage.getInstance();

    /**
     * Built by SignUpActivityPresenterImpl, which passes itself, so presenter and repository each
     * hold the other.
     */
    public SignUpActivityRepositoryImpl(SignUpActivityPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns at once; the outcome comes only through the presenter. photoRef must be a local file
     * path, and mail is used as the account mail, in the avatar's storage path and in the name of
     * the cache file.
     */
    @Override
    public void performSignUp(final Context context, final String nick, final String mail, final String password, final String photoRef) {

        // Kept in a final local so the listener can read the newly signed-in user from it once
        // creation completes.
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(mail, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Failure here means no account exists yet, so the else branch only reports the
                // error and deletes nothing.
                if (task.isSuccessful()) {
                    // User is logged in!
                    final FirebaseUser user = auth.getCurrentUser();
                    // When getCurrentUser returns null, no upload starts and no presenter method
                    // is called.
                    if (user != null) {
                        Uri file = Uri.fromFile(new File(photoRef));
                        StorageReference avatarRef = mFirebaseStorage.getReference().child("UserAvatars/" + user.getUid() + "/" + mail);
                        // The upload runs in the background; only its listener continues the
                        // chain.
                        UploadTask uploadTask = avatarRef.putFile(file);

                        uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {

                            @Override
                            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                // Only a finished upload has a download URL, and the users
                                // document needs that URL.
                                if (task.isSuccessful()) {
                                    // Picture upload successful!
                                    // Deleting cache data, because we don't need it anymore!
                                    File folder = context.getCacheDir();
                                    File myFile = new File(folder, mail + ".jpg");
                                    // The result of delete is not checked, so a leftover file
                                    // never stops the sign-up.
                                    if (myFile.exists())
                                        myFile.delete();

                                    // The user document stores the saved token as a one-element
                                    // list; Users gets nick, the avatar download URL, mail, uid
                                    // and this list, in that order.
                                    List<String> token = new ArrayList<>();
                                    token.add(ParagonUtils.preferenceGetToken(context));

                                    // Making the user object
                                    final Users newUser = new Users(
                                            nick,
                                            task.getResult().getDownloadUrl().toString(),
                                            mail,
                                            user.getUid(),
                                            token
                                    );

                                    // Making an entry inside the Firestore database
                                    // Storing our users data
                                    db.collection("users").document(user.getUid()).set(newUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        // The document id is the auth uid, so the account and its
                                        // data can be found by the same key.
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Preferences and the success message are only written
                                            // once the Firestore write has completed successfully.
                                            if (task.isSuccessful()) {
                                                // Saving stuff into SharedPreferences
                                                ParagonUtils.preferenceSaveUserImage(context, newUser.getPicUrl());
                                                // Values are taken from newUser, so the preferences
                                                // hold the same URL and nick that were stored in
                                                // Firestore.
                                                ParagonUtils.preferenceSaveUserNick(context, newUser.getNickname());
                                                // Push is switched on by default for every new
                                                // account.
                                                ParagonUtils.preferenceSavePush(context, true);

                                                // Creation successful!
                                                presenter.signupSuccess(context.getString(R.string.signupactivity_successlogin_text));

                                                // Send the user a mail to verify their mail!
                                                user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    // signupSuccess has already been sent by this point,
                                                    // so the view gets the success text first and then
                                                    // one of the validation results; a failed mail does
                                                    // not undo the account.
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // The outcome is reported through its own
                                                        // validationSuccess or validationError callbacks,
                                                        // kept apart from the sign-up result.
                                                        if (task.isSuccessful()) {
                                                            // The view is told that a verification mail was
                                                            // sent.
                                                            presenter.validationSuccess(
                                                                context.getResources()
                                                                .getString(
                                                                    R.string.signupactivity_validationmail_text
                                                                )
                                                            );
                                                        } else {
                                                            // Only the verification mail failed; the account,
                                                            // the avatar and the Firestore document all stay.
                                                            presenter.validationError(
                                                                context.getResources()
                                                                .getString(
                                                                    R.string.signupactivity_validationmail_error
                                                                )
                                                            );
                                                        }
                                                    }
                                                });

                                            } else {
                                                // Storing the user data failed
                                                // The account goes too, so a new try with the same mail is not refused.
                                                user.delete();
                                                // When the task carries an exception, its localized
                                                // message is placed into the error format; otherwise
                                                // a fixed wildcard string fills the same kind of
                                                // slot in a second format.
                                                if (task.getException() != null){
                                                    FirebaseException exFirebase = (FirebaseException) task.getException();
                                                    // Reports the Firestore failure, with its message,
                                                    // after the delete has been requested.
                                                    presenter.signUpError(
                                                            context.getResources().
                                                                    getString(
                                                                        R.string.loginactivity_logingoogleerror_repository,
                                                                        exFirebase.getLocalizedMessage()
                                                                    )
                                                    );
                                                }else{
                                                    // Fallback text for a failed write that carries no
                                                    // exception.
                                                    presenter.signUpError(
                                                            context.getResources().
                                                                    getString(
                                                                            R.string.loginactivity_loginerror_text,
                                                                            context.getString(R.string.loginactivity_loginerror_wildcard)
                                                                    )
                                                    );
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // Picture upload failed
                                    // The account just made goes too, so a new try with the same
                                    // mail is not refused. No users document is written and the
                                    // cache file stays.
                                    user.delete();
                                    // The error text is built the same way as after a failed
                                    // document write, with the upload's exception message or the
                                    // fallback string.
                                    if (task.getException() != null){
                                        FirebaseException exFirebase = (FirebaseException) task.getException();
                                        // Reports the upload failure with its message, after the
                                        // account delete has been requested.
                                        presenter.signUpError(
                                                context.getResources().
                                                        getString(
                                                            R.string.loginactivity_logingoogleerror_repository,
                                                            exFirebase.getLocalizedMessage()
                                                        )
                                        );
                                    }else{
                                        // Fallback text when the failed upload carries no
                                        // exception.
                                        presenter.signUpError(
                                                context.getResources().
                                                        getString(
                                                                R.string.loginactivity_loginerror_text,
                                                                context.getString(R.string.loginactivity_loginerror_wildcard)
                                                        )
                                        );
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Failure!
                    // Something went terribly wrong
                    if (task.getException() != null){
                        // The message is taken from the exception returned by account creation,
                        // for example a mail address that is already in use.
                        FirebaseException exFirebase = (FirebaseException) task.getException();
                        // Builds the error text from the format string and the exception's
                        // localized message.
                        presenter.signUpError(
                                context.getResources().
                                        getString(
                                            R.string.loginactivity_logingoogleerror_repository,
                                            exFirebase.getLocalizedMessage()
                                        )
                        );
                    }else{
                        // Fallback text when account creation fails without an exception.
                        presenter.signUpError(
                                context.getResources().
                                        getString(
                                                R.string.loginactivity_loginerror_text,
                                                context.getString(R.string.loginactivity_loginerror_wildcard)
                                        )
                        );
                    }
                }
            }
        });
    }
}
