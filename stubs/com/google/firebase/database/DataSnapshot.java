package com.google.firebase.database;

/**
 * Stand-in for Firebase's snapshot of a path's value (see FirebaseDatabase).
 */
public class DataSnapshot {
    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    public <T> T getValue(Class<T> valueType) {
        // Only casts the stored object, unlike Firebase, which maps the data onto the class.
        return valueType.cast(mValue);
    }
}
