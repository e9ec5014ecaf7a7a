package com.google.firebase.auth;

/**
 * Stand-in for Firebase's signed-in user: sign-in is a service that can't be had here.
 */
public class FirebaseUser {
    private final String mUid;

    /**
     * Firebase's FirebaseUser is abstract, with no such constructor.
     */
    public FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
