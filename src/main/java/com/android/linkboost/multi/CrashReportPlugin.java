package com.android.linkboost.multi;

/**
 * Plugin that starts the app's crash reporting for this device and SDK version.
 */
public interface CrashReportPlugin {
    /**
     * A single method, so the app can pass a lambda.
     */
    void initCrashReport(String uuid, String version);
}
