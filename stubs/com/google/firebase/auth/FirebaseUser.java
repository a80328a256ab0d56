/*
 * Stand-in for Firebase Authentication (a sign-in service that no registry here serves): only the
 * members the app calls, working in memory for the life of the application process.
 */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseUser {

    /**
     * Random for each run, unlike Firebase, where a user's uid persists.
     */
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
