/*
 * Holds one process-wide registry of optional plugins. A lazily created singleton owns a single
 * AccPluginService, and every setter and getter here forwards to it. Because the instance is
 * shared, whatever AccPluginService keeps is seen by every caller in the process, whichever code
 * set it.
 */
package com.android.linkboost.multi;

import android.annotation.SuppressLint;

public class AccPluginManager {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AccPluginManager mpAccPluginManager = null;

    private final AccPluginService accPluginService;

    /**
     * Uses double-checked locking: the second null test inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static AccPluginManager getInstance() {
        if (mpAccPluginManager == null) {
            synchronized (MpAccClient.class) {
                if (mpAccPluginManager == null) {
                    mpAccPluginManager = new AccPluginManager();
                }
            }
        }
        return mpAccPluginManager;
    }

    private AccPluginManager() {
        accPluginService = new AccPluginService();
    }

    public void setAccProxyPlugin(AccProxyPlugin plugin) {
        accPluginService.setPlugin(plugin);
    }

    public void setCrashReportPlugin(CrashReportPlugin plugin) {
        accPluginService.setPlugin(plugin);
    }

    public void setDynamicSoPlugin(DynamicSoPlugin plugin) {
        accPluginService.setPlugin(plugin);
    }

    public void setLogPlugin(LogPlugin plugin) {
        accPluginService.setPlugin(plugin);
    }

    public AccProxyPlugin getAccProxyPlugin() {
        return accPluginService.getAccProxyPlugin();
    }

    public LogPlugin getLogPlugin() {
        return accPluginService.getLogPlugin();
    }

    public CrashReportPlugin getCrashReportPlugin() {
        return accPluginService.getCrashReportPlugin();
    }

    public DynamicSoPlugin getDynamicSoPlugin() {
        return accPluginService.getDynamicSoPlugin();
    }
}
