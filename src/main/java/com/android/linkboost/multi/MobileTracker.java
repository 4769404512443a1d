/*
 * Starts mobile-link measurement once: the running flag makes later calls return early. On the
 * first call the mobile tracker is added, made active, marked non-extra and started, and then
 * resumeActive is called.
 */
package com.android.linkboost.multi;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.util.Constants;

public class MobileTracker extends BaseTracker {
    @Override
    public void startTest(MeasureConfig cfg) {
        MpAccLog.i("MobileTracker", "startTest");
        if (running.getAndSet(true)) return;
        registry.addTracker(Constants.TYPE_MOBILE);
        registry.setActiveLink(Constants.TYPE_MOBILE);
        registry.getTracker(Constants.TYPE_MOBILE).setExtra(false);
        registry.getTracker(Constants.TYPE_MOBILE).start();
        resumeActive();
    }
}
