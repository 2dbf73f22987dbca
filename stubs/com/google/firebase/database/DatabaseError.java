/*
 * Stand-in for com.google.firebase.database.DatabaseError (see FirebaseDatabase). The in-memory
 * database never cancels a read, so none is ever made.
 */
package com.google.firebase.database;

/**
 * Empty, whereas the real class carries a code, a message and details.
 */
public class DatabaseError {
}
