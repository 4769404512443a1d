/*
 * Fans out acceleration and measurement events to registered listeners, and records the outcome of
 * acceleration in the shared summary held by SummaryInfoController. Listeners sit in two
 * copy-on-write lists, so they can be added or removed during a notify loop; each loop walks the
 * snapshot taken when it began. Every listener call is queued on a cached thread pool, so notify
 * methods return before listeners run, and listeners may run concurrently and in any order. Some
 * notifications also switch the AccPluginManager proxy plugin on or off, or add events to the
 * summary and report it.
 */
package com.android.linkboost.multi;

import android.text.TextUtils;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CallbackManager {
    /**
     * Shared by every notify method; a cached pool starts threads as needed, so one slow listener
     * does not hold up the others.
     */
    public static final Executor executor = Executors.newCachedThreadPool();
    /**
     * Copy-on-write lists copy their array on each write, which suits lists that are read on every
     * event and changed rarely.
     */
    public static final List<AccCallback> accCallbacks = new CopyOnWriteArrayList<>();
    public static final List<MeasureCallback> measureCallbacks = new CopyOnWriteArrayList<>();

    public static void addAccCallback(AccCallback accCallback) {
        // Duplicates are found by equals and ignored, so registering the same listener twice still
        // yields one call per event.
        if (!accCallbacks.contains(accCallback)) {
            accCallbacks.add(accCallback);
        }
    }

    public static void removeAccCallback(AccCallback accCallback) {
        accCallbacks.remove(accCallback);
    }

    public static void addMeasureCallback(MeasureCallback measureCallback) {
        if (!measureCallbacks.contains(measureCallback)) {
            measureCallbacks.add(measureCallback);
        }
    }

    public static void removeMeasureCallback(MeasureCallback measureCallback) {
        measureCallbacks.remove(measureCallback);
    }

    // --- notify ---
    public static void notifyAccFail(ArrayList<String> networkList, int reason, String msg) {
        // Listeners get the network list and reason but not msg, which only reaches the summary.
        for (AccCallback callback : accCallbacks) {
            executor.execute(() -> callback.onAccFail(networkList, reason));
        }

        // The peeked controller is used without a null check, so it must exist before an
        // acceleration failure is notified.
        SummaryInfoController info = SummaryInfoController.peekInstance();
        long ts = System.currentTimeMillis();
        SummaryInfo summaryInfo = info.getSummaryInfo();
        summaryInfo.setAccFailReason(reason);
        summaryInfo.setSdkVersion("2.5.3");
        summaryInfo.setOccurrentTime(ts);
        summaryInfo.setDeviceId(MpAccRegister.uuid);
        if (!TextUtils.isEmpty(msg)) {
            summaryInfo.setAccFailDetails(msg);
        }
        // A non-empty connect id means a connection was made, so the session is closed as a
        // success with its end time and duration; for example, start 1000 ms and now 4500 ms gives
        // a connect time of 3500.
        if (!TextUtils.isEmpty(summaryInfo.getConnectId())) {
            summaryInfo.setAccSuccess(true);
            summaryInfo.setEndTime(ts);
            summaryInfo.setConnectTime(ts - summaryInfo.getStartTime());
        }
        // A VPN_SERVICE_DISCONNECTED reason always reports, keeping the success flag set above.
        // Any other reason reports only when there is no connect id, and marks the session failed.
        // Other reasons with a connect id update the summary but send no report.
        if (reason == MpAccErrorCode.VPN_SERVICE_DISCONNECTED.getValue()) {
            info.reportSummary();
        } else if (TextUtils.isEmpty(summaryInfo.getConnectId())) {
            summaryInfo.setAccSuccess(false);
            info.reportSummary();
        }
    }

    public static void notifyAccSuccess(ArrayList<String> whiteList, String ip, int port) {
        for (AccCallback callback : accCallbacks) {
            executor.execute(() -> callback.onAccSuccess(whiteList, ip, port));
        }
        // Once the listeners are queued, the proxy plugin is switched on if one is registered.
        AccProxyPlugin accProxy = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxy != null) {
            accProxy.enableProxy(true);
        }
    }

    public static void notifyAccDataUpdate(long tRx, long tTx, ArrayList<PathDetail> pathDetails) {
        MpAccLog.i("CallbackManager", "tRx:" + tRx + " tTx:" + tTx + " pathDetails:" + pathDetails);
        for (AccCallback callback : accCallbacks) {
            executor.execute(() -> callback.onAccDataUpdate(tRx, tTx, pathDetails));
        }
    }

    public static void notifySummaryInfoUpdate(String summaryInfo) {
        for (AccCallback callback : accCallbacks) {
            executor.execute(() -> callback.onSummaryInfoUpdate(summaryInfo));
        }
    }

    public static void notifyNetworkStateChanged(int type, boolean active, String ip) {
        MpAccLog.i("CallbackManager", "notifyNetworkStateChanged type:" + type + " available:" + active + " ip:" + ip);
        for (AccCallback callback : accCallbacks) {
            executor.execute(() -> callback.onNetworkStateChanged(type, active, ip));
        }
    }

    public static void notifyStartMpAcc(int type) {
        MpAccLog.i("CallbackManager", "notifyStartMpAcc:" + type);
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onStartMpAcc(type));
        }
    }

    public static void notifyStopMpAcc(int type, String trackName) {
        SummaryInfoController info = SummaryInfoController.peekInstance();
        MpAccLog.i("CallbackManager", "notifyStopMpAcc:" + type);
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onStopMpAcc(type));
        }
        // The stop is recorded as an event whose code is the type plus 1000, with the track name
        // in its message; for example, type 2 is stored as event 1002.
        SummaryInfo.EventInfo e = new SummaryInfo.EventInfo();
        e.setEvent(type + 1000);
        e.setMsg("notifyStopMpAcc: " + trackName);
        info.addEvent(e);
    }

    public static void notifyStartQos(int type) {
        MpAccLog.i("CallbackManager", "notifyStartQos:" + type);
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onStartQos(type));
        }
    }

    public static void notifyNoPolicy(int exception) {
        MpAccLog.i("CallbackManager", "notifyNoPolicy");
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onNoPolicy(exception));
        }
        // Exceptions 2 and 3 go only to listeners. Any other code also starts the report service
        // with the device uuid and the code, provided a controller exists.
        if (exception != 3 && exception != 2) {
            SummaryInfoController controller = SummaryInfoController.peekInstance();
            if (controller != null) {
                controller.startReportService("uuid:" + MpAccRegister.uuid + " version:" +
                        "2.5.3" + " error:" + "notifyNoPolicy:" + exception);
            }
        }
    }

    public static void notifyAccException(int exception, String message) {
        MpAccLog.i("CallbackManager", "notifyAccException: " + exception);
        SummaryInfoController controller = SummaryInfoController.peekInstance();
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onAccException(exception));
        }
        // The exception code is stored both as an event and as the summary's end reason, then the
        // proxy plugin is switched off.
        SummaryInfo.EventInfo e = new SummaryInfo.EventInfo();
        e.setEvent(exception);
        e.setMsg("onAccException: " + message);
        controller.addEvent(e);

        controller.getSummaryInfo().setEndReason(exception);

        AccProxyPlugin accProxy = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxy != null) {
            accProxy.enableProxy(false);
        }
    }

    public static void notifyRttChanged(int type, int rtt) {
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onRttChanged(type, rtt));
        }
    }

    public static void notifyAccStateChanged(int state, int reason) {
        MpAccLog.i("CallbackManager", "notifyAccStateChanged:" + state + " code:" + reason);
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onAccStateChanged(state, reason));
        }
        AccProxyPlugin accProxy = AccPluginManager.getInstance().getAccProxyPlugin();
        if (accProxy != null) {
            // The proxy is on only for state 1; any other state switches it off.
            accProxy.enableProxy(state == 1);
        }
    }

    public static void notifyDetectServerUpdate(int type, String ip, int port) {
        MpAccLog.i("CallbackManager", "notifyDetectServerUpdate: type:" + type + " ip:" + ip + " code:" + port);
        for (MeasureCallback callback : measureCallbacks) {
            executor.execute(() -> callback.onDetectServerUpdate(type, ip, port));
        }
    }
}
