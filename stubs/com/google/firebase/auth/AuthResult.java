/*
 * Stand-in for Firebase Authentication (a sign-in service that no registry here serves): only the
 * members the app calls, working in memory for the life of the application process.
 */
package com.google.firebase.auth;

/** The outcome of a successful sign-in. */
public interface AuthResult {
}
