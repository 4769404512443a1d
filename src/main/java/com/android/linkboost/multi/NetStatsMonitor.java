/*
 * Registers, at most once per instance, a StatService with MultipathNativeInterface that turns
 * each data array into a String and passes it, with the interval, to a DataProcessor; later calls
 * only log a warning.
 */
package com.android.linkboost.multi;

import BrileRa.StatService;

import com.android.linkboost.multi.log.MpAccLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class NetStatsMonitor {

    public final AtomicBoolean started = new AtomicBoolean(false);

    public void start(int intervalMs) {
        // Non-positive intervals are raised to 1, so 0 or -5 registers a period of 1.
        if (intervalMs <= 0) intervalMs = 1;

        // Only one StatService may be registered
        if (started.getAndSet(true)) {
            MpAccLog.w("NetStatsMonitor", "StatService already exists");
            return;
        }

        DataProcessor dataProcessor = new DataProcessor();
        final int period = intervalMs;
        StatService statService = (data) -> dataProcessor.processData(new String(data), period);
        MultipathNativeInterface.setStatService(statService, period);
    }

}
