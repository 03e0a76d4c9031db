/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid). The library itself
 * is served, but it is a client of Google's push service: its registration tokens come through
 * Google Play services on the device from Google's servers, which these machines lack. Written from
 * the app's calls only, so the app's own code runs and gets a token: one registration token per
 * process, made up locally on first use (no server is reached).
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
