/*
 * Stand-in for Firebase's FirebaseCrashlytics (com.google.firebase:firebase-crashlytics). The
 * library itself is served, but it is a client of Google's crash-report service: its reports go
 * through Google Play services on the device to Google's servers, which these machines lack.
 * Written from the app's calls only, so the app's own code runs and gets what it asks for: while
 * collection is enabled, an uncaught exception is written to the log before the previous handler
 * gets it (nothing is sent).
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private volatile boolean collectionEnabled;
    private boolean handlerInstalled;

    private FirebaseCrashlytics() { }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        if (enabled && !handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                if (collectionEnabled) {
                    Log.e(TAG, "Crash in thread " + thread.getName(), throwable);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            });
        }
    }
}
