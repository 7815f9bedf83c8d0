package com.drabetia.dictionary.english;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application class: hands out one analytics Tracker per TrackerName. The Trackers come
 * from the analytics stand-in, which sends nothing.
 */
public class DictApplication extends Application {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        Tracker tracker = mTrackers.get(trackerId);
        if (tracker == null) {
            tracker = new Tracker();
            mTrackers.put(trackerId, tracker);
        }
        return tracker;
    }
}
