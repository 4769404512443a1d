/*
 * Base for the selectable trackers: a subclass starts a test from a MeasureConfig, while this
 * class stops it and restarts links through the shared TrackerRegistry. Each LinkMetric's extra
 * flag splits the work. stopTest stops and deactivates only trackers not marked extra, and
 * resumeActive starts only those marked extra.
 */
package com.android.linkboost.multi;

import com.android.linkboost.multi.log.MpAccLog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTracker {
    public AtomicBoolean running = new AtomicBoolean(false);
    public TrackerRegistry registry = TrackerRegistry.getInstance();

    public abstract void startTest(MeasureConfig metricConfig) ;

    public void stopTest(){
        MpAccLog.i("Tracker", "stopTest");
        running.set(false);
        Map<Integer, LinkMetric> trackers = registry.getTrackers();
        trackers.forEach((id, tracker) -> {
            if (tracker != null) {
                if(!tracker.isExtra()) {
                    tracker.stop();
                    tracker.setActive(false);
                }
            }
        });
    }
    public void resumeActive(){
        Map<Integer, LinkMetric> trackers = registry.getTrackers();
        trackers.forEach((id, tracker) -> {
            if(tracker != null){
                if(tracker.isExtra()){
                    tracker.start();
                }
            }
        });
    }

    public boolean isRunning(){
        return running.get();
    }
}
