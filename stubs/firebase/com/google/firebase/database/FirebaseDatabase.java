/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry here): just the
 * members the app calls. The database is a JSON tree read from the file named by the system
 * property firebase.database.file.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final List<DatabaseReference> waiting = new ArrayList<>();
    private boolean online = true;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized void goOnline() {
        online = true;
        for (DatabaseReference reference : waiting) {
            reference.deliver();
        }
        waiting.clear();
    }

    public synchronized void goOffline() {
        online = false;
    }

    public DatabaseReference getReference(String path) {
        // Any string is taken as a path here; Firebase throws DatabaseException for paths
        // containing '.', '#', '$', '[' or ']'.
        return new DatabaseReference(this, path);
    }

    /** Listeners added while offline are served when the database goes online again. */
    synchronized boolean serveNowOrWait(DatabaseReference reference) {
        if (!online && !waiting.contains(reference)) {
            waiting.add(reference);
        }
        return online;
    }
}
