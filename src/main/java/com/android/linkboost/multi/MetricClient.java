/*
 * Exposes adding and removing extra metrics by type through a process-wide singleton. It forwards
 * both calls to the MeasureClient obtained for the application context.
 */
package com.android.linkboost.multi;

import android.content.Context;

public class MetricClient {
    private static volatile MetricClient mMetricClient;

    private final MeasureClient mMeasureClient;

    /**
     * Only the first caller's context is used, reduced to its application context; once the
     * instance exists, later contexts are ignored.
     */
    public static MetricClient getInstance(Context context) {
        if (mMetricClient == null) {
            synchronized (MpAccClient.class) {
                if (mMetricClient == null) {
                    mMetricClient = new MetricClient(context.getApplicationContext());
                }
            }
        }
        return mMetricClient;
    }

    private MetricClient(Context context) {
        mMeasureClient = MeasureClient.getInstance(context);
    }

    public void addExtraMetric(int type, String url, boolean online) {
        mMeasureClient.addExtraMetric(type, url, online);
    }

    public void deleteExtraMetric(int type) {
        mMeasureClient.deleteExtraMetric(type);
    }
}
