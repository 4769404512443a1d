/*
 * Runs as a started service that takes two intent extras, a plugin class name and a summary json,
 * loads the plugin and then hands the json to the core with retry. It does not support binding.
 */
package com.android.linkboost.multi.report;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.linkboost.multi.MultipathNativeInterface;
import com.android.linkboost.multi.PluginLoader;
import com.android.linkboost.multi.log.MpAccLog;

/**
 * Uploads the summary json that SummaryInfoController hands over, through the core, from a
 * process of its own.
 */
public class ReportService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs before the native send, so the plugin's library is loaded before the core
            // is called; an empty class name is skipped inside loadDynamicSoPlugin.
            PluginLoader.loadDynamicSoPlugin(this, intent.getStringExtra("dynamic_so"));
            String summaryInfo = intent.getStringExtra("summary_info");
            MpAccLog.i("ReportService", "report:" + summaryInfo);
            // A missing or empty summary is only logged, never sent.
            if (!TextUtils.isEmpty(summaryInfo)) {
                MultipathNativeInterface.sendMessageWithRetry(summaryInfo);
            }
        }
        // If the process is killed, the system does not restart the service with a null intent, so
        // a report that was cut short is not delivered again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
