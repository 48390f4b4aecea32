// Stand-in for Firebase Auth (the sign-in service is not reachable here): accounts are held in memory for the process.
// Google credentials carry the stand-in ID token of GoogleSignInAccount, a JSON object {"email", "name", "picture"};
// signInWithCredential signs in (or first creates) the account of that e-mail, verified, with that name and picture.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each method that returns a task gives one that is already complete, unlike Firebase Auth, whose
 * tasks finish later after a call to the service. Failures here are plain FirebaseException
 * carrying the service's message, not the FirebaseAuthException subclasses the real client raises,
 * so a check for one of those subclasses never matches.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    // Keyed by lower-case e-mail.
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(new FirebaseException("The email address is badly formatted."));
        }
        if (users.containsKey(email.toLowerCase())) {
            return Tasks.forException(new FirebaseException("The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email);
        users.put(email.toLowerCase(), user);
        passwords.put(email.toLowerCase(), password);
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = users.get(email.toLowerCase());
        if (user == null) {
            return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!password.equals(passwords.get(email.toLowerCase()))) {
            return Tasks.forException(new FirebaseException("The password is invalid or the user does not have a password."));
        }
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email;
        String name;
        String picture;
        try {
            JSONObject token = new JSONObject(credential.idToken);
            email = token.getString("email");
            name = token.optString("name", null);
            picture = token.optString("picture", null);
        } catch (JSONException e) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        FirebaseUser user = users.get(email.toLowerCase());
        if (user == null) {
            user = new FirebaseUser(newUid(), email);
            user.displayName = name;
            user.photoUrl = picture != null ? Uri.parse(picture) : null;
            users.put(email.toLowerCase(), user);
        }
        // Google checks the address, so the account counts as verified.
        user.emailVerified = true;
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    /**
     * No mail is sent in this stub, unlike Firebase Auth, which mails a reset link. The task only
     * reports whether the account exists.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(email.toLowerCase())) {
            return Tasks.forException(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    void remove(FirebaseUser user) {
        users.remove(user.getEmail().toLowerCase());
        passwords.remove(user.getEmail().toLowerCase());
        if (user == currentUser) {
            setCurrentUser(null);
        }
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) {
            return;
        }
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            notifyLater(listener);
        }
    }

    // Like the real service, listeners hear about it on the main thread.
    private void notifyLater(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
