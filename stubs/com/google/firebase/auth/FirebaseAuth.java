package com.google.firebase.auth;

/**
 * Stand-in for Firebase sign-in, a service that can't be had here: it answers signed out. Only a
 * test's own call to setCurrentUser signs a user in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();
    private FirebaseUser mUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mUser;
    }

    public void setCurrentUser(FirebaseUser user) {
        mUser = user;
    }
}
