/*
 * Stand-in for Firebase Authentication (a sign-in service that no registry here serves): only the
 * members the app calls, working in memory for the life of the application process.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    /**
     * Takes a message only; the Firebase constructor also takes an error code.
     */
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
