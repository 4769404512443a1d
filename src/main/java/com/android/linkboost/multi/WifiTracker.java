package com.android.linkboost.multi;

import com.android.linkboost.multi.log.MpAccLog;

public class WifiTracker extends BaseTracker {
    @Override
    public void startTest(MeasureConfig cfg) {
        MpAccLog.i("WifiTracker", "startTest");
        // Runs only once per tracker; later calls return until the running flag is cleared.
        if (running.getAndSet(true)) return;
        // Link type 1 is created, made the active link and marked as a built-in, non-extra tracker
        // before it starts.
        registry.addTracker(1);
        registry.setActiveLink(1);
        registry.getTracker(1).setExtra(false);
        registry.getTracker(1).start();
        resumeActive();
    }
}
