// Stand-in for Firebase Auth's sign-in result (Firebase Auth is not served here): the code only names it as a task's type.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
