/*
 * Stand-in for the Firebase Realtime Database (a server that no registry here serves): only the
 * members the app calls, over one in-memory tree kept for the life of the application process.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application application;
    /** The root of the tree: each node is a Map of children or a leaf value. */
    final Map<String, Object> root = new HashMap<>();

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    /** One instance for each application process, as Firebase keeps one per app. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        // A new application gets an empty tree; Firebase data outlives the process.
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }
}
