// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A path in the tree; writes apply at once, their events and task completions are posted. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null, 0);
    }

    /** The reference at a relative path below this one; the path may contain slashes. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Runs the handler on the main looper with the current value; writes the value of a successful
     * result, then posts onComplete. An exception from doTransaction aborts with an error.
     */
    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            Transaction.Result result;
            try {
                result = handler.doTransaction(new MutableData(db.get(path)));
            } catch (Throwable e) {
                complete(handler, DatabaseError.fromException(e), false);
                return;
            }
            boolean committed = result != null;
            if (committed) {
                db.write(Collections.singletonMap(path, result.data.value));
            }
            complete(handler, null, committed);
        });
    }

    private void complete(Transaction.Handler handler, DatabaseError error, boolean committed) {
        DataSnapshot snapshot = new DataSnapshot(this, db.get(path));
        FirebaseDatabase.post(() -> handler.onComplete(error, committed, snapshot));
    }

    /** Replaces the value at each relative path (which may contain slashes); null removes it. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.join(path, e.getKey()), ClassMapper.toTree(e.getValue()));
        }
        return write(writes);
    }

    public Task<Void> removeValue() {
        return write(Collections.singletonMap(path, null));
    }

    private Task<Void> write(Map<String, Object> writes) {
        db.write(writes);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(null));
        return source.getTask();
    }

    @Override
    public String toString() {
        return "https://replacement.local/" + path;
    }
}
