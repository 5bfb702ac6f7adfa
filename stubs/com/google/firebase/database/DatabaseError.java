// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

/** An error handed to listeners and transaction handlers. */
public class DatabaseError {

    private final String message;
    private final Throwable cause;

    private DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    /** Wraps an exception thrown by user code run by the database. */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n"
                + e, e);
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }
}
