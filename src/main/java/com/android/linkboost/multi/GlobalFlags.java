/*
 * Runs link measurement on the main thread. startMeasure sends thresholds to MetricNative, starts
 * the network monitor and the native metric service, and registers a listener whose callbacks post
 * delayed messages back to this handler. handleMessage turns those messages into listener
 * notifications or into tracker switches on the TrackerSelector, stopping the active tracker
 * before selecting and starting another. AccEventReceiver takes native events and forwards them to
 * MetricListenerDispatcher. stopMeasure undoes startMeasure: it removes the listener, drops queued
 * messages, and stops the trackers, the native service and the listeners.
 */
package com.android.linkboost.multi;

import BrileRa.AccNotifyService;
import BrileRa.BestProbeAddrEvent;
import BrileRa.DisableAccEvent;
import BrileRa.EnableAccEvent;
import BrileRa.MetricOutput;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class GlobalFlags extends Handler {
    private static final String TAG = "MeasureTracker";

    /**
     * Message codes for this handler. removeAllPendingMessages clears all five;
     * removePendingNetworkMessages clears all but the acc-open and single-network ones.
     */
    private static final int MOBILE_NETWORK_ACTION = 1;
    private static final int WIFI_NETWORK_ACTION = 2;
    private static final int MP_NETWORK_ACTION = 3;
    private static final int ACC_OPEN_NETWORK_ACTION = 4;
    private static final int SINGLE_NETWORK_ACTION = 6;

    /**
     * handleMessage stops the active tracker here before it selects and starts another.
     */
    public final TrackerSelector networkStrategy;
    /**
     * Set by startMeasure and read by sendMeasureConfigs and both status handlers, so those need
     * startMeasure to have run first.
     */
    public MeasureConfig config;

    public final MpAccServiceConnector connector;

    public final NetworkMonitor networkMonitor;
    public final NetworkEventListener trackerListener = new NetworkEventListener();


    /**
     * Static, so all instances share it; while it is false, the mobile, MP and acc-open cases in
     * handleMessage return without switching trackers.
     */
    public static boolean measuring = false;
    /**
     * Delay in ms before a SINGLE_NETWORK_ACTION runs: 10 * 1000 = 10 s until startMeasure
     * replaces it with the config value; static, like measuring.
     */
    public static long delayRemindTime = 10 * 1000;

    public GlobalFlags(Context context) {
        // Bound to the main looper, so handleMessage and every delayed post run on the main
        // thread.
        super(Looper.getMainLooper());
        networkStrategy = new TrackerSelector();
        networkMonitor = NetworkMonitor.getInstance(context);
        connector = MpAccServiceConnector.getInstance();
    }

    public void startMeasure(MeasureConfig config) {
        MpAccLog.i(TAG, "startMeasure: " + config);
        // Stored before sendMeasureConfigs, which reads every threshold from this field.
        this.config = config;
        delayRemindTime = config.getDelayRemindTime();
        // In server mode 1, an empty probe address reports INVALID_SPEED_TEST_ADDRESS (-23) and
        // returns before measuring is set, so nothing is started.
        if (MpAccRegister.serverMode == 1) {
            String linkDectAddr = config.getAddr();
            if (TextUtils.isEmpty(linkDectAddr)) {
                MetricListenerDispatcher.notifyNoPolicy(
                        MpAccErrorCode.INVALID_SPEED_TEST_ADDRESS.getValue());
                return;
            }
            MetricNative.addProbeAddrs(linkDectAddr);
        }
        measuring = true;
        sendMeasureConfigs();
        networkMonitor.startNetworkListener(false);
        // Added after the monitor starts; its callbacks post the network messages handled below.
        networkMonitor.addListener(trackerListener);
        networkMonitor.requestNetwork(1);
        // Selector id 2, the same id the MP case uses, is chosen before any network message
        // arrives.
        networkStrategy.selectTracker(2);
        MetricNative.startMetricService(new AccEventReceiver(), config.getMode());
        (new MetricNative()).initNetworkService();
        MetricNative.sendMetricAccEvent(config.getMode(),
                isAccTunDev());
    }

    public void stopMeasure() {
        measuring = false;
        if (networkMonitor != null) {
            networkMonitor.removeListener(trackerListener);
            networkMonitor.stopNetworkListener();
        }
        // Drops every queued code, including a pending SINGLE_NETWORK_ACTION, so no switch or
        // reminder runs after stop.
        removeAllPendingMessages();
        networkStrategy.stopActive();
        MetricNative.stopMetricService();
        TrackerRegistry.getInstance().stopAll();
        MetricListenerDispatcher.clearListeners();
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MOBILE_NETWORK_ACTION:
                MpAccLog.i(TAG, "handleMessage: MOBILE_NETWORK_ACTION");
                // A mobile tracker that is already running is left alone, so repeated mobile
                // events don't restart it.
                if (networkStrategy.getActiveTracker() instanceof MobileTracker && networkStrategy.getActiveTracker().isRunning()) {
                    return;
                }
                if (!measuring) {
                    return;
                }
                networkStrategy.stopActive();
                networkStrategy.selectTracker(1);
                networkStrategy.startActive(config);
                break;
            case WIFI_NETWORK_ACTION:
                MpAccLog.i(TAG, "handleMessage: WIFI_NETWORK_ACTION");
                // The wifi case does not check measuring: it stops the active tracker and reports
                // no policy with code 2.
                networkStrategy.stopActive();
                MetricListenerDispatcher.notifyNoPolicy(2);
                break;
            case MP_NETWORK_ACTION:
                MpAccLog.i(TAG, "handleMessage: MP_NETWORK_ACTION");
                if (networkStrategy.getActiveTracker() instanceof WifiTracker&& networkStrategy.getActiveTracker().isRunning()) {
                    return;
                }
                if (!measuring) {
                    return;
                }
                networkStrategy.stopActive();
                networkStrategy.selectTracker(2);
                networkStrategy.startActive(config);
                break;
            case ACC_OPEN_NETWORK_ACTION:
                MpAccLog.i(TAG, "handleMessage: ACC_OPEN_NETWORK_ACTION");
                if (!measuring) {
                    return;
                }
                // Acc-open checks measuring first and then skips if an AccTracker already runs;
                // otherwise the selector switches to id 3.
                if (networkStrategy.getActiveTracker() instanceof AccTracker && networkStrategy.getActiveTracker().isRunning()) {
                    return;
                }
                networkStrategy.stopActive();
                networkStrategy.selectTracker(3);
                networkStrategy.startActive(config);
                break;
            // Runs delayRemindTime after the first network change in tunnel mode. It reports only
            // if tunnel mode is still on and the VPN client has no plugin at that moment.
            case SINGLE_NETWORK_ACTION:

                    MpAccLog.i(TAG, "handleMessage: SINGLE_NETWORK_ACTION");
                    if (isAccTunDev() && !connector.hasPlugin()) {
                        MetricListenerDispatcher.notifyStopMpAcc(
                                1,"SIGNAL_NETWORK_CARD");

                    }
                    break;
            default:
                break;
        }

    }

    /**
     * Reads config, so it needs startMeasure first. With acc status 1, it drops pending mobile,
     * wifi and MP messages and posts acc-open at once. Otherwise it asks the monitor to recheck
     * the network, and the monitor's callbacks post the matching message.
     */
    public void handleVpnStatusChanged(int vpnStatus) {
        MpAccLog.i(TAG, "handleVpnStatusChanged vpnStatus: " + vpnStatus + " accStatus:" + getAccStatus());
        MetricNative.sendMetricAccEvent(config.getMode(), isAccTunDev());
        if (isAccTunDev()) {
            removePendingNetworkMessages();
            sendEmptyMessage(ACC_OPEN_NETWORK_ACTION);
            return;
        }
        networkMonitor.checkNetwork();
    }

    /**
     * UDP 加速状态变化时回调函数
     */
    public void handleUdpStatusChanged(int udpStatus) {
        MpAccLog.i(TAG, "handleUdpStatusChanged: " + udpStatus);
        MetricNative.sendMetricAccEvent(config.getMode(), isAccTunDev());
        // Only udpStatus 1 under VPN keep-alive switches to the acc tracker.
        if (udpStatus == 1 && connector.isVpnKeepAlive()) {
            removePendingNetworkMessages();
            sendEmptyMessage(ACC_OPEN_NETWORK_ACTION);
            return;
        }
        // Any other status falls back to a network check, as in handleVpnStatusChanged.
        networkMonitor.checkNetwork();
    }

    /**
     * Builds two MetricConfig sets for the native side, one keyed by the config mode and one keyed
     * by 100. They share the same enable, disable and probe objects and differ only in the primary
     * detect time, which comes from the escape window preference for the mode key and from
     * config.getTime() for key 100.
     */
    public final void sendMeasureConfigs() {
        MetricConfig config = new MetricConfig();
        MetricConfig.EnableAccConfig enableAccConfig = new MetricConfig.EnableAccConfig();
        enableAccConfig.setJitterRTT(this.config.getJitter());
        enableAccConfig.setAvgRTT(this.config.getRTT());
        enableAccConfig.setLossRate((float) this.config.getLoss());
        enableAccConfig.setQuicRTT(this.config.getQuickRtt());

        MetricConfig.CheckConfig checkConfig = new MetricConfig.CheckConfig();
        checkConfig.setQuicDetectTime(this.config.getQuickTime());
        checkConfig.setPrimaryDetectTime(MpAccPreferences.getEscapeWindowTime());
        checkConfig.setSecondaryDetectTime(MpAccPreferences.getStableMeasureTime());
        checkConfig.setMaxDetectRTT(MpAccPreferences.getMaxRtt());
        // These three detection values are fixed and are repeated in the second check config.
        checkConfig.setDetectTimeout(1000);
        checkConfig.setMinDetectCount(10);
        checkConfig.setIQRAlpha(0.75f);

        MetricConfig.DisableAccConfig disableAccConfig = new MetricConfig.DisableAccConfig();
        disableAccConfig.setLossCount(MpAccPreferences.getPacketLossCount());
        disableAccConfig.setAvgRTT(MpAccPreferences.getAccAvgRttException());
        disableAccConfig.setMaxRTTCount(MpAccPreferences.getMaxRttCount());
        // Tolerance is 1 plus the benchmark RTT difference read as a percentage: a preference of
        // 20 gives 20 / 100 + 1 = 1.2.
        disableAccConfig.setToleranceRate(MpAccPreferences.getAccBenchmarkRttDiff() / 100f + 1);
        disableAccConfig.setMinAvgRTT(MpAccPreferences.getAccBenchmarkRtt());

        MetricConfig.ProbeConfig probeConfig = new MetricConfig.ProbeConfig();
        // The fast interval and the select time are fixed; only the normal interval comes from the
        // measure config.
        probeConfig.setFastProbeInterval(100);
        probeConfig.setNormalProbeInterval(this.config.getInterval());
        probeConfig.setMinTimeForSelectProbePoint(1500);

        config.setEnableAcc(enableAccConfig);
        config.setCheckCfg(checkConfig);
        config.setDisableAcc(disableAccConfig);
        config.setProbeCfg(probeConfig);
        MetricNative.setMetricConfig(this.config.getMode(), config);

        MetricConfig config2 = new MetricConfig();
        MetricConfig.CheckConfig checkConfig2 = new MetricConfig.CheckConfig();
        checkConfig2.setQuicDetectTime(this.config.getQuickTime());
        checkConfig2.setPrimaryDetectTime(this.config.getTime());
        checkConfig2.setSecondaryDetectTime(MpAccPreferences.getStableMeasureTime());
        checkConfig2.setMaxDetectRTT(MpAccPreferences.getMaxRtt());
        checkConfig2.setDetectTimeout(1000);
        checkConfig2.setMinDetectCount(10);
        checkConfig2.setIQRAlpha(0.75f);

        config2.setEnableAcc(enableAccConfig);
        config2.setCheckCfg(checkConfig2);
        config2.setDisableAcc(disableAccConfig);
        config2.setProbeCfg(probeConfig);
        MetricNative.setMetricConfig(100L, config2);
    }

    /**
     * Acc status 1 from the connector means tunnel mode everywhere in this class.
     */
    private boolean isAccTunDev() {
        return getAccStatus() == 1;
    }

    /**
     * Keeps acc-open and single-network messages so that a switch to the acc tracker does not
     * cancel a pending reminder.
     */
    public final void removePendingNetworkMessages() {
        if (hasMessages(MP_NETWORK_ACTION)) {
            removeMessages(MP_NETWORK_ACTION);
        }
        if (hasMessages(WIFI_NETWORK_ACTION)) {
            removeMessages(WIFI_NETWORK_ACTION);
        }
        if (hasMessages(MOBILE_NETWORK_ACTION)) {
            removeMessages(MOBILE_NETWORK_ACTION);
        }
    }

    public final void removeAllPendingMessages() {
        if (hasMessages(MP_NETWORK_ACTION)) {
            removeMessages(MP_NETWORK_ACTION);
        }
        if (hasMessages(ACC_OPEN_NETWORK_ACTION)) {
            removeMessages(ACC_OPEN_NETWORK_ACTION);
        }
        if (hasMessages(WIFI_NETWORK_ACTION)) {
            removeMessages(WIFI_NETWORK_ACTION);
        }
        if (hasMessages(MOBILE_NETWORK_ACTION)) {
            removeMessages(MOBILE_NETWORK_ACTION);
        }
        if (hasMessages(SINGLE_NETWORK_ACTION)) {
            removeMessages(SINGLE_NETWORK_ACTION);
        }
    }

    /**
     * The callback given to MetricNative.startMetricService. Each method logs the native event and
     * forwards it to MetricListenerDispatcher.
     */
    public static class AccEventReceiver implements AccNotifyService {
        @Override
        public void notifyEnableAcc(EnableAccEvent enableAccEvent) {
            MpAccLog.i(TAG, "notifyEnableAcc: " + enableAccEvent);
            // Decodes the metric events as a map of MetricEvent. Any entry with network type 0
            // that is master reports a QoS start and returns; otherwise an MpAcc start is reported
            // with the event code. A parse error or a null entry is caught and logged, and then
            // neither start is reported.
            try {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Map<String, MetricEvent>>() {
                }.getType();
                // A null or empty metric-events string makes fromJson return null, with no entry
                // to look at.
                Map<String, MetricEvent> records = gson.fromJson(
                        enableAccEvent.getMetricEvents(), collectionType);
                if (records != null) {
                    for (String key : records.keySet()) {
                        if (records.get(key).getNetworkType() == 0 && records.get(key).isMaster()) {
                            MetricListenerDispatcher.notifyStartQos((int) enableAccEvent.getCode());
                            return;
                        }
                    }
                }
                MetricListenerDispatcher.notifyStartMpAcc((int) enableAccEvent.getCode());
            } catch (Exception e) {
                e.printStackTrace();
                MpAccLog.e(TAG, e.getMessage());
            }
        }

        @Override
        public void notifyDisableAcc(DisableAccEvent disableAccEvent) {
            MpAccLog.i(TAG, "notifyDisableAcc: " + disableAccEvent);
            // Mandatory disables go to notifyMpAccStatus and the rest to notifyStopMpAcc, each with
            // the same code and reason.
            if (disableAccEvent.getMandatory()) {
                MetricListenerDispatcher.notifyMpAccStatus((int) disableAccEvent.getCode(),
                        disableAccEvent.getReason());
            } else {
                MetricListenerDispatcher.notifyStopMpAcc((int) disableAccEvent.getCode(),
                        disableAccEvent.getReason());
            }
        }

        @Override
        public void notifyMetricOutput(MetricOutput metricOutput) {
            MpAccLog.i(TAG, "notifyMetricOutput: " + metricOutput);
            MetricListenerDispatcher.notifyRttChanged((int) metricOutput.getIfType(),
                    (int) metricOutput.getRtt());
        }

        @Override
        public void notifyBestProbeAddr(BestProbeAddrEvent bestProbeAddrEvent) {

            try {
                MpAccLog.i(TAG, "notifyBestProbeAddr:"+bestProbeAddrEvent);
                // Splits on ':', so h:443 gives ip h and port 443; a value without a port throws,
                // and the outer catch drops the event.
                String ip = bestProbeAddrEvent.getProbeAddr().split(":")[0];
                int port = Integer.parseInt(bestProbeAddrEvent.getProbeAddr().split(":")[1]);
                int metric;
                try {
                    metric = Integer.parseInt(bestProbeAddrEvent.getMetricObject());
                } catch (NumberFormatException e) {
                    // A metric object that does not parse as an int falls back to 2.
                    metric = 2;
                }
                MetricListenerDispatcher.notifyDetectServerUpdate(metric, ip, port);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void notifyStatus(long status, String msg) {
            MpAccLog.e(TAG, "notifyStatus:" + status + " msg:" + msg);
            // Only status -1 is forwarded; any other status is just logged at error level.
            if (status == -1) {
                MetricListenerDispatcher.notifyNoPolicy((int) status);
            }
        }
    }

    /**
     * Turns monitor callbacks into delayed posts on the enclosing handler. Callbacks that clear
     * pending messages before posting let only the latest event within the 100 ms delay take
     * effect.
     */
    public class NetworkEventListener implements NetworkMonitor.StateListener {
        public final GlobalFlags tracker;

        public NetworkEventListener() {
            tracker = GlobalFlags.this;
        }

        @Override
        public void onMpNetworkAvailable() {
            MpAccLog.i(TAG, "onMpNetworkAvailable");
            clearMessages(tracker);
            // In tunnel mode an MP network leads to the acc tracker, otherwise to the MP tracker;
            // both are posted after 100 ms.
            if (getAccStatusOf(tracker) == 1) {
                tracker.sendEmptyMessageDelayed(
                        ACC_OPEN_NETWORK_ACTION, 100);
            } else {
                tracker.sendEmptyMessageDelayed(
                        MP_NETWORK_ACTION, 100);
            }
        }

        @Override
        public void onMobileNetworkAvailable() {
            MpAccLog.i(TAG, "onMobileNetworkAvailable");
            // In tunnel mode a mobile or wifi change only arms the reminder, and only if none is
            // pending, so the delay runs from the first change and other pending messages are
            // kept.
            if (getAccStatusOf(tracker) == 1) {
                if (!tracker.hasMessages(SINGLE_NETWORK_ACTION)) {
                    tracker.sendEmptyMessageDelayed(
                            SINGLE_NETWORK_ACTION, getDelayRemindTime());
                }
            } else {
                clearMessages(tracker);
                tracker.sendEmptyMessageDelayed(
                        MOBILE_NETWORK_ACTION, 100);
            }
        }

        @Override
        public void onWifiNetworkAvailable() {
            MpAccLog.i(TAG, "onWifiNetworkAvailable");
            if (getAccStatusOf(tracker) == 1) {
                if (!tracker.hasMessages(SINGLE_NETWORK_ACTION)) {
                    tracker.sendEmptyMessageDelayed(
                            SINGLE_NETWORK_ACTION, getDelayRemindTime());
                }
            } else {
                clearMessages(tracker);
                tracker.sendEmptyMessageDelayed(
                        WIFI_NETWORK_ACTION, 100);
            }
        }

        @Override
        public void onNetworkUnavailable() {
            MpAccLog.i(TAG, "onNetworkUnavailable");
            clearMessages(tracker);
            // Stops the active tracker right away, then reports code 3: as an MpAcc stop in tunnel
            // mode, otherwise as no policy.
            getNetworkStrategy(tracker).stopActive();
            if (getAccStatusOf(tracker) == 1) {
                MetricListenerDispatcher.notifyStopMpAcc(
                        3, "onNetworkUnavailable");
            } else {
                MetricListenerDispatcher.notifyNoPolicy(3);
            }
        }
    }

    /**
     * Asks the connector on every call, so the value reflects the current connection rather than a
     * cached one.
     */
    public final int getAccStatus() {
        return connector.getAccStatus();
    }

    /**
     * Static helpers that NetworkEventListener uses, each taking the handler explicitly.
     */
    public static int getAccStatusOf(GlobalFlags tracker) {
        return tracker.getAccStatus();
    }

    public static void clearMessages(GlobalFlags tracker) {
        tracker.removeAllPendingMessages();
    }

    public static long getDelayRemindTime() {
        return delayRemindTime;
    }

    public static TrackerSelector getNetworkStrategy(GlobalFlags tracker) {
        return tracker.networkStrategy;
    }

}
