/*
 * Plugin contract for log writing, log level, config checks and log-file upload, with a listener
 * for upload progress and outcome.
 */
package com.android.linkboost.multi;

public interface LogPlugin {
    void init(int logLevel);

    int getLogLevel();

    void writeLog(String tag, String msg);

    void uploadLogFile();

    void checkConfig();

    void setUploadStatsListener(UploadStatusListener listener);

    interface UploadStatusListener {
        void onUploadSuccess();

        void onUploadFailed(String message);

        void onUploadProgress(long progress, long total);
    }
}
