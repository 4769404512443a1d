/*
 * Declares the operations on the tracker registry. getInstance hands out MetricManager's instance,
 * which BaseTracker and BasicNetworkCallback reach through this interface.
 */
package com.android.linkboost.multi;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the per-network trackers, keyed by network type
 */
public interface TrackerRegistry {
    /**
     * BaseTracker captures this value in a field when it is constructed.
     */
    static TrackerRegistry getInstance() {
        return MetricManager.getInstance();
    }

    void addExtraMetric(Context context, int linkType, String localIp, boolean active);

    void deleteExtraMetric(int linkType);

    void setLinks(int links);

    void setActiveLink(int linkType);

    void stopAll();

    LinkMetric getTracker(int linkType);

    ConcurrentHashMap<Integer, LinkMetric> getTrackers();

    void addTracker(int linkType);

    String getMetricSummary(int linkType);

    void initialize(Context context);

    void release(Context context);
}
