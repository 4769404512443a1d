package com.android.linkboost.multi;

import com.android.linkboost.multi.log.MpAccLog;

public class MobileTracker extends BaseTracker {
    @Override
    public void startTest(MeasureConfig cfg) {
        MpAccLog.i("MobileTracker", "startTest");
        // Runs only once until the running flag is cleared.
        if (running.getAndSet(true)) return;
        // Link type 0 is created, made active and marked as a non-extra tracker before it starts.
        registry.addTracker(0);
        registry.setActiveLink(0);
        registry.getTracker(0).setExtra(false);
        registry.getTracker(0).start();
        resumeActive();
    }
}
