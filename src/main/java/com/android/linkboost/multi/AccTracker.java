package com.android.linkboost.multi;

import com.android.linkboost.multi.log.MpAccLog;

public class AccTracker extends BaseTracker {

    @Override
    public void startTest(MeasureConfig config) {
        MpAccLog.i("AccTracker", "startTest");
        // getAndSet makes this idempotent: only the first call proceeds while running is true.
        if (running.getAndSet(true)) {
            return;
        }
        // Prepares the trackers of the current acc links, then calls start on every tracker in
        // the registry.
        registry.setLinks(MpAccServiceConnector.getInstance().getAccLinks());
        registry.getTrackers().forEach((integer, metric) -> metric.start());
    }
}
