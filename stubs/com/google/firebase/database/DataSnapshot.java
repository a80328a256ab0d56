/*
 * Stand-in for the Firebase Realtime Database (a server that no registry here serves): only the
 * members the app calls, over one in-memory tree kept for the life of the application process.
 */
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean hasChild(String path) {
        return find(value, path) != null;
    }

    /** The node at path below node, or null where there is none. */
    static Object find(Object node, String path) {
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }
}
