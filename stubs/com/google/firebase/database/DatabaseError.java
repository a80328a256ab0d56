/*
 * Stand-in for the Firebase Realtime Database (a server that no registry here serves): only the
 * members the app calls, over one in-memory tree kept for the life of the application process.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    /**
     * Firebase returns a DatabaseException here.
     */
    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
