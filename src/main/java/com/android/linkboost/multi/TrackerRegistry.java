package com.android.linkboost.multi;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the per-network trackers, keyed by network type
 */
public interface TrackerRegistry {
    static TrackerRegistry getInstance() {
        return MetricManager.getInstance();
    }

    void registerTracker(Context context, int networkType, String ifName, boolean alwaysMaster);

    void removeTracker(int trackerId);

    void stopTracker(int trackerId);

    void pauseTracker(int trackerId);

    void stopAll();

    LinkMetric getTracker(int trackerId);

    ConcurrentHashMap<Integer, LinkMetric> getTrackers();

    void startTracker(int trackerId);

    String getTrackerName(int trackerId);

    void initialize(Context context);

    void release(Context context);
}
