/*
 * Stand-in for Firebase's FirebaseAnalytics (com.google.firebase:firebase-analytics), which is not
 * available to this build. Written from the app's calls only: events are written to the log and
 * kept in this process (nothing is sent anywhere).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private final List<Event> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() { }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params != null ? new Bundle(params) : new Bundle();
        synchronized (loggedEvents) {
            loggedEvents.add(new Event(name, copy));
        }
        Log.i(TAG, "Logging event: " + name + ", params: " + copy);
    }

    /**
     * The events logged so far in this process, oldest first.
     */
    public List<Event> getLoggedEvents() {
        synchronized (loggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
        }
    }

    public static final class Event {

        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
