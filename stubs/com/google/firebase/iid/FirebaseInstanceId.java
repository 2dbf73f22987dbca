/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId: the token is made once, at random, and
 * kept for the life of the process (this machine has no push host to issue one).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null, unlike the real getToken, which returns null until registration completes.
     */
    public String getToken() {
        return token;
    }
}
