// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

/** Receives the whole result of a query, first as it is and then after each change. */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
