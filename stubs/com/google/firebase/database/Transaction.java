// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

/** Factory of transaction results and the handler interface used by DatabaseReference.runTransaction. */
public class Transaction {

    private Transaction() {
    }

    /** Runs a transaction: doTransaction computes the new value, onComplete reports the outcome. */
    public interface Handler {

        Transaction.Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /** The outcome of doTransaction: the value to write. */
    public static class Result {

        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public static Transaction.Result success(MutableData data) {
        return new Result(data);
    }
}
