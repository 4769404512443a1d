package com.android.linkboost.multi;

/**
 * Receives every SDK and core log line that MpAccLog forwards.
 */
public interface LogInfoCallback {
    /**
     * Called once per forwarded line, with the tag first and the message text second.
     */
    void onLogInfoUpdate(String tag, String msg);
}
