// Part of the in-process replacement for the Firebase Realtime Database client, see README.
package com.google.firebase.database;

/** The value at a path while a transaction runs; setValue changes what the transaction writes. */
public class MutableData {

    /** The value in tree form (see ClassMapper); never shared with the caller's objects. */
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return ClassMapper.convert(value, valueType);
    }

    /** Replaces the value; null removes it. Accepts what DatabaseReference.updateChildren accepts. */
    public void setValue(Object value) {
        this.value = ClassMapper.toTree(value);
    }
}
