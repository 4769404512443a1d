/*
 * Starts Wi-Fi measurement once: the running flag makes later calls return early. On the first
 * call the Wi-Fi tracker is added, made active, marked non-extra and started, and then
 * resumeActive is called.
 */
package com.android.linkboost.multi;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.util.Constants;

public class WifiTracker extends BaseTracker {
    @Override
    public void startTest(MeasureConfig cfg) {
        MpAccLog.i("WifiTracker", "startTest");
        if (running.getAndSet(true)) return;
        registry.addTracker(Constants.TYPE_WIFI);
        registry.setActiveLink(Constants.TYPE_WIFI);
        registry.getTracker(Constants.TYPE_WIFI).setExtra(false);
        registry.getTracker(Constants.TYPE_WIFI).start();
        resumeActive();
    }
}
