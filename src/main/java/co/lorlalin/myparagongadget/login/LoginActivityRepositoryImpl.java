package co.lorlalin.myparagongadget.login;

import android.content.Context;
import android.support.annotation.NonNull;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Users;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs Firebase sign-in and copies fields from the user's document in "users" into
 * SharedPreferences. Results reach the presenter as localized messages. All work is asynchronous,
 * so the callbacks run after the method returns.
 */
class LoginActivityRepositoryImpl implements LoginActivityRepository {

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private LoginActivityPresenter presenter;

    //Constructor que recibo el presentador y lo pongo en mi variable global presenter
    public LoginActivityRepositoryImpl(LoginActivityPresenter activityPresenter){
        presenter = activityPresenter;
    }

    /**
     * Email sign-in. The presenter is told of success as soon as authentication succeeds. The
     * profile read and token merge below finish later, so the saved nick, image and tokens may not
     * be in place yet when onLoginSuccess runs.
     */
    @Override
    public void doLogin(final String email, String password, final Context context) {

        //Accedemos a firebase y pasamos el email y password
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {

            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                if (task.isSuccessful()){

                    //Obtengo la instancia del usuario
                    final FirebaseUser user = auth.getCurrentUser();

                    // When getCurrentUser returns null, the profile steps are skipped, yet success
                    // is still reported below.
                    if (user != null){

                        // The profile document is keyed by the Firebase uid. The token update
                        // below writes to the same key.
                        db.collection("users").document(user.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                // A failed read, or an account with no users document, changes
                                // no preferences and sends nothing to the presenter, since success
                                // has already been reported.
                                if (task.isSuccessful() && task.getResult().exists()){

                                    //Obtengo el objeto usuario
                                    Users users = task.getResult().toObject(Users.class);

                                    //Asignamos sus variables a las SharedPreferences
                                    ParagonUtils.preferenceSaveUserImage(context, users.getPicUrl());
                                    ParagonUtils.preferenceSaveUserNick(context, users.getNickname());

                                    //Aquí validamos el array de tokens (sino existe lo creamos y si hay tokens lo guardamos en el array)
                                    List<String> tokensadd = new ArrayList<>();

                                    //Si tokens es null es poruqe el usuario no tenia tokens, por eso lo añadimso
                                    if (users.getTokens() == null){
                                        // No stored list, so the new list holds only this device's
                                        // token.
                                        tokensadd.add(ParagonUtils.preferenceGetToken(context));
                                    //Si no es nulo guardamos los tokens que había y comprobamos si el tokens existe, sino lo añadimos
                                    } else {
                                        // Keep the stored tokens and append the device token only
                                        // if it is missing. Stored [a, b] with local c gives [a,
                                        // b, c]; with local a it stays [a, b], so no duplicate is
                                        // added.
                                        tokensadd.addAll(users.getTokens());
                                        if (!users.getTokens().contains(ParagonUtils.preferenceGetToken(context))){
                                            tokensadd.add(ParagonUtils.preferenceGetToken(context));
                                        }
                                    }
                                    //Guardamos el array de tokens en la base de datos de firebase
                                    db.collection("users").document(user.getUid()).update("tokens", tokensadd).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        // The whole "tokens" field is replaced by the merged list.
                                        // The result of the write is not checked.
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {

                                        }
                                    });
                                }

                            }
                        });
                    }
                    //Aquí llamo al presenter para comunicar que el login fue exitoso
                    presenter.onLoginSuccess(context.getResources().getString(R.string.loginactivity_loginsuccess_text));

                //Si el login no es exitoso, obtenemos la FirebaseException
                } else {
                    // A failed sign-in goes to onLoginError with the exception text if there is
                    // one. Otherwise the generic wildcard text is put into the same template.
                    FirebaseException e = (FirebaseException) task.getException();

                    //Si la excepción existe, pongo en el error la excepción para ver que es lo que pasó
                    if (e != null){
                        presenter.onLoginError(context.getResources().getString(R.string.loginactivity_loginerror_text, e.getLocalizedMessage()));
                    //Si no hay excepción, se muestra un error genérico
                    } else {
                        presenter.onLoginError(context.getResources().getString(R.string.loginactivity_loginerror_text, context.getString(R.string.loginactivity_loginerror_wildcard)));
                    }
                }
            }
        });
    }

    /**
     * Google sign-in exchanges the account's ID token for a Firebase credential, passing no access
     * token. It then creates or updates the user's document. onGoogleLoginSuccess is called as
     * soon as authentication succeeds, before the document work finishes, so a later read failure
     * can still reach onLoginError after success.
     */
    @Override
    public void googleLogin(GoogleSignInAccount account, final Context context) {

        //Obtenemos las credenciales para pasarlas al autentificador de firebase
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        final FirebaseAuth auth = FirebaseAuth.getInstance();

        //Autentificamos los datos proporcionados por el usuario
        auth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {

                //Si el autentificador responde de forma exitosa...
                if (task.isSuccessful()){

                    //Obtenemos la instancia del usuario registrado
                    final FirebaseUser user = auth.getCurrentUser();

                    //Si el usuario no es null...
                    if (user != null){

                        //Obtenemos el documento del usuario para ver si existe en la base de datos
                        db.collection("users").document(user.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                //Si el servidor respondio de forma exitosa...
                                if (task.isSuccessful()){

                                    //Comprobamos si el usuario existe
                                    boolean userExists = task.getResult().exists();

                                    //Si el usuario NO existe...
                                    if (!userExists){

                                        //Creamos un array de tokens donde guardaremos el que tiene guardado en las Shared
                                        List<String> tokens = new ArrayList<>();
                                        // Only a non-null saved token is stored, so a user without
                                        // one starts with an empty list.
                                        if (ParagonUtils.preferenceGetToken(context) != null){
                                            tokens.add(ParagonUtils.preferenceGetToken(context));
                                        }

                                        //Creamos la instancia del usuario y extraemos los datos que necesitamos
                                        // An account without a profile photo stores none, so the image preference gives the
                                        // default avatar.
                                        String photoUrl = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
                                        Users userObject = new Users(user.getDisplayName(), photoUrl, user.getEmail(), user.getUid(), tokens);
                                        // The preferences get the same name and photo that are
                                        // written to the new document.
                                        ParagonUtils.preferenceSaveUserImage(context, photoUrl);
                                        ParagonUtils.preferenceSaveUserNick(context, user.getDisplayName());

                                        //Como el usuario es nuevo, guaramos el push como true
                                        ParagonUtils.preferenceSavePush(context, true);

                                        //Guardamos el usuario en la base de datos de Firebase
                                        db.collection("users").document(user.getUid()).set(userObject).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            // set() writes the whole document. Its outcome is not
                                            // checked.
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                            }
                                        });

                                    //Si el usuario existe...
                                    } else {
                                        //Añadimos el token a la database
                                        List<String> tokensadd = new ArrayList<>();

                                        // Existing user: merge this device's token into the stored
                                        // list using the same rule as in doLogin.
                                        Users s = task.getResult().toObject(Users.class);
                                        if (s.getTokens() == null){
                                            tokensadd.add(ParagonUtils.preferenceGetToken(context));
                                        //Si no es nulo guardamos los tokens que había y comprobamos si el tokens existe, sino lo añadimos
                                        } else {
                                            tokensadd.addAll(s.getTokens());
                                            if (!s.getTokens().contains(ParagonUtils.preferenceGetToken(context))){
                                                tokensadd.add(ParagonUtils.preferenceGetToken(context));
                                            }
                                        }
                                        //Guardamos el array de tokens en la base de datos de firebase
                                        db.collection("users").document(user.getUid()).update("tokens", tokensadd).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            // Runs whether or not the token update succeeded. It
                                            // then reads the document again so the nick and image
                                            // preferences come from the stored values, not from
                                            // the Google profile.
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {

                                                //Aquí consultamos el nickname e imagen del usuario
                                                db.collection("users").document(user.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                                                        //Si la respuesta fue exitosa...
                                                        if (task.isSuccessful()){

                                                            Users users = task.getResult().toObject(Users.class);

                                                            ParagonUtils.preferenceSaveUserImage(context, users.getPicUrl());

                                                            ParagonUtils.preferenceSaveUserNick(context, users.getNickname());
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    // A profile read failure uses the Google error template. With
                                    // no exception it falls back to the generic email-login
                                    // template.
                                    FirebaseException e = (FirebaseException) task.getException();

                                    //Si la excepción existe, pongo en el error la excepción para ver que es lo que pasó
                                    if (e != null){
                                        presenter.onLoginError(context.getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()));
                                        //Si no hay excepción, se muestra un error genérico
                                    } else {
                                        presenter.onLoginError(context.getResources().getString(R.string.loginactivity_loginerror_text, context.getString(R.string.loginactivity_loginerror_wildcard)));
                                    }
                                }
                            }
                        });
                    }

                    //Aquí llamo al presenter y le digo que la autenticación a través de Google fue exitosa
                    presenter.onGoogleLoginSuccess(context.getResources().getString(R.string.loginactivity_loginsuccess_text));

                    //Si el login no es exitoso, obtenemos la FirebaseException
                } else {
                    // Authentication failure, reported the same way as the read failure above.
                    FirebaseException e = (FirebaseException) task.getException();

                    //Si la excepción existe, pongo en el error la excepción para ver que es lo que pasó
                    if (e != null){
                        presenter.onLoginError(context.getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()));
                        //Si no hay excepción, se muestra un error genérico
                    } else {
                        presenter.onLoginError(context.getResources().getString(R.string.loginactivity_loginerror_text, context.getString(R.string.loginactivity_loginerror_wildcard)));
                    }
                }
            }
        });
    }
}
