/*
 * Stand-in for Firebase's FirebaseAnalytics (com.google.firebase:firebase-analytics). The library
 * itself is served, but it is a client of Google's analytics service: what it logs goes through
 * Google Play services on the device to Google's servers, which these machines lack. Written from
 * the app's calls only, so the app's own code runs and its events go somewhere: each event is
 * written to the log (nothing is sent anywhere).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "Logging event: " + name + ", params: " + (params != null ? params : new Bundle()));
    }
}
