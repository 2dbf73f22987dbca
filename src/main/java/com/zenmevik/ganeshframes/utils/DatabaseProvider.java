/*
 * Hands out the default FirebaseDatabase instance, so every caller of this method shares one
 * database object.
 */
package com.zenmevik.ganeshframes.utils;

import com.google.firebase.database.FirebaseDatabase;

/**
 * The app's one database instance.
 */
public class DatabaseProvider {

    public static FirebaseDatabase getInstance() {
        return FirebaseDatabase.getInstance();
    }
}
