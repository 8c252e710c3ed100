// Stand-in for Firebase Analytics: sends nothing. logEvent keeps each event (name and params) in a
// list that tests read with getLoggedEvents() (the live list: tests may clear it), and logs it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalyticsStub";
    private static final List<LoggedEvent> loggedEvents = new ArrayList<>();
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // Ignores context, which the real getInstance uses.
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (loggedEvents) {
            loggedEvents.add(new LoggedEvent(name, params));
        }
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    // For tests.
    public static List<LoggedEvent> getLoggedEvents() {
        return loggedEvents;
    }

    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
