package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (not served here): the members the app calls. Events are kept in memory with
 * the default parameters merged in, as the real SDK would attach them, and are sent nowhere.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Bundle> events = new ArrayList<>();
    private Bundle defaults = new Bundle();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaults = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(defaults);
        if (params != null) {
            event.putAll(params);
        }
        event.putString("event_name", name);
        events.add(event);
    }

    /** The events logged so far, oldest first. */
    public synchronized List<Bundle> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
