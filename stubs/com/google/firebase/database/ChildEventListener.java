// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

/**
 * Receives changes to the children of a query result. previousChildName is the key of the child
 * just before this one in the query's order, or null when it is the first.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
