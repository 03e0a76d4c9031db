/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which this build
 * does not use. Written from the app's calls only: it hands out one registration token per process,
 * made up locally on first use (no server is reached).
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() { }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
