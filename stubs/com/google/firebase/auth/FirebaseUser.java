// Stand-in for Firebase Auth's user (Firebase Auth is not served here): one account held in memory by the stand-in FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    String displayName;
    Uri photoUrl;
    boolean emailVerified;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    // The account lives in this process, so there is nothing newer to fetch.
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    // No mail leaves this machine: the request succeeds and the account stays unverified.
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }

    // Drops the account from the stand-in and signs it out, so its e-mail can sign up again.
    public Task<Void> delete() {
        FirebaseAuth.getInstance().remove(this);
        return Tasks.forResult(null);
    }
}
