/*
 * Buffers events and builds, delivers and resets the session summary. recordEvent and addEvent
 * append to a bounded list guarded by the instance lock. reportSummary reads mode, links, public
 * IP and path details from the current MultiPathVpnClient, adds device data and a metric-summary
 * event, and sends the JSON to CallbackManager. In server mode 0 it also starts ReportService with
 * the JSON. It then calls reset, so the next report begins from an empty summary and an empty
 * buffer.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.linkboost.multi.SummaryInfo.DeviceInfo;
import com.android.linkboost.multi.SummaryInfo.EventInfo;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.multi.report.ReportService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SummaryInfoController {
    public volatile static SummaryInfoController instance;
    public final Context context;

    public Gson gson = new Gson();
    /**
     * Every access goes through methods synchronized on this controller, so recordEvent and
     * reportSummary may run on different threads.
     */
    public final ArrayList<EventInfo> eventInfos = new ArrayList<>();
    public SummaryInfo summaryInfo = new SummaryInfo();

    public static SummaryInfoController getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new SummaryInfoController(context);
                }
            }
        }
        return instance;
    }

    public SummaryInfoController(Context context) {
        this.context = context;
    }

    public static SummaryInfoController peekInstance() {
        return instance;
    }

    public SummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    public synchronized void addEvent(EventInfo eventInfo) {
        // The check runs before adding, so the list grows to 101 entries; from then on each add
        // first drops the oldest one.
        if (eventInfos.size() > 100) {
            eventInfos.remove(0);
        }
        eventInfos.add(eventInfo);
    }

    /**
     * Records an event in the local buffer; buffered events are sent with the next summary report.
     */
    public void recordEvent(int event, String msg) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.setEvent(event);
        eventInfo.setMsg(msg);
        addEvent(eventInfo);
    }

    /**
     * Builds the summary info, notifies the callback and, in server mode 0, starts the report service.
     */
    public void reportSummary() {
        try {
            // If no MultiPathVpnClient instance exists, peekInstance returns null and this throws.
            // The catch logs it, nothing is delivered, and reset is skipped, so buffered events
            // wait for the next call.
            AccConfig config = MultiPathVpnClient.peekInstance().getAccConfigValue();
            MultiPathVpnClient.VpnStatusListener listenerValue = MultiPathVpnClient.peekInstance().getListenerValue();
            if (listenerValue != null) {
                final String detaildInfo = listenerValue.getMetricSummary(config.getAccMode());
                MpAccLog.i("SummaryInfoController", "detaildInfo:" + detaildInfo);
                if (!TextUtils.isEmpty(detaildInfo)) {
                    EventInfo eventInfo = new EventInfo();
                    eventInfo.setEvent(99);// event 99 carries the listener's detailed status text
                    eventInfo.setMsg(detaildInfo);
                    addEvent(eventInfo);
                }
            }
            summaryInfo.setDetectIpInfo(MpAccRegister.ipMap.toString());
            summaryInfo.setAccMode(config.getAccMode());
            summaryInfo.setAccLinks(config.getAccLinks());
            summaryInfo.setPublicIp(MultiPathVpnClient.peekInstance().getAccNodeIpValue());
            summaryInfo.setUserMobileDataEnable(SimNetworkUtils.isMobileDataEnabled(context));
            List<PathDetail> pathDetailList = MultiPathVpnClient.peekInstance().getPathDetailList();
            // An empty or null list leaves pathDetails unset. Clearing the client's list
            // afterwards means each report carries only the paths gathered since the previous one.
            if (pathDetailList != null && pathDetailList.size() > 0) {
                summaryInfo.setPathDetails(pathDetailList.toArray(new PathDetail[pathDetailList.size()]));
            }
            MultiPathVpnClient.peekInstance().clearPathDetails();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setOsVersion(Build.VERSION.RELEASE);
            deviceInfo.setBuildModel(Build.MODEL);
            deviceInfo.setPlatform("Android");
            deviceInfo.setBrand(Build.BRAND);
            summaryInfo.setDeviceInfo(deviceInfo);
            final String reportSummaryInfo = gson.toJson(summaryInfo);
            MpAccLog.i("SummaryInfoController", "reportSummaryInfo:" + reportSummaryInfo);
            CallbackManager.notifySummaryInfoUpdate(reportSummaryInfo);
            synchronized (this) {
                // Copies the buffer under the lock so a concurrent addEvent cannot change the list
                // while it is converted to an array.
                summaryInfo.setEventInfo(eventInfos.toArray(new EventInfo[eventInfos.size()]));
            }
            String infoJson = gson.toJson(summaryInfo);
            if (MpAccRegister.serverMode == 0) {
                MpAccLog.i("SummaryInfoController", "startReportService");
                startReportService(infoJson);
            }
            // Runs only after a successful build, discarding the summary object and the events
            // just reported.
            reset();
        } catch (Exception e) {
            MpAccLog.e("SummaryInfoController", "reportSummaryInfo:" + e.getMessage());
        }
    }

    public void startReportService(String summaryInfoJson) {
        // The summary crosses to the service only as a JSON string extra; the plugin is passed by
        // class name, as in MeasureClient.
        Intent serviceIntent = new Intent(context, ReportService.class);
        serviceIntent.putExtra("summary_info", summaryInfoJson);
        DynamicSoPlugin dynamicSoPlugin = AccPluginManager.getInstance().getDynamicSoPlugin();
        if (dynamicSoPlugin != null) {
            serviceIntent.putExtra("dynamic_so", dynamicSoPlugin.getClass().getName());
        }
        context.startService(serviceIntent);
    }

    public final synchronized void reset() {
        this.summaryInfo = new SummaryInfo();
        eventInfos.clear();
    }
}
