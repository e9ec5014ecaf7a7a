package com.google.firebase.database;

/**
 * Stand-in for Firebase's database error; the stand-in database never fails.
 */
public class DatabaseError {
}
