/*
 * Stand-in for Firebase's DatabaseReference: a slash-separated path into the JSON tree of
 * FirebaseDatabase's file, delivered to listeners on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private boolean keepSynced;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void keepSynced(boolean keepSynced) {
        // Only recorded for toString here; Firebase keeps a local copy of the node synced.
        this.keepSynced = keepSynced;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        // Each listener gets one read of the file when it is added. Firebase keeps calling
        // onDataChange whenever the node changes, but here later edits to the file reach no
        // listener.
        if (database.serveNowOrWait(this)) {
            deliver();
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Reads the node at this path now and hands it to each listener still registered. */
    void deliver() {
        Object node = null;
        DatabaseError error = null;
        try {
            String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
            node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            error = new DatabaseError(e.toString());
        }
        final DataSnapshot snapshot = new DataSnapshot(path, node);
        final DatabaseError failure = error;
        List<ValueEventListener> targets;
        synchronized (listeners) {
            targets = new ArrayList<>(listeners);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final ValueEventListener listener : targets) {
            main.post(() -> {
                synchronized (listeners) {
                    if (!listeners.contains(listener)) {
                        return;
                    }
                }
                if (failure != null) {
                    listener.onCancelled(failure);
                } else {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "DatabaseReference(" + path + (keepSynced ? ", synced" : "") + ")";
    }
}
