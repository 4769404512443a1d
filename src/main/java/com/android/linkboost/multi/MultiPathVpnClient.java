/*
 * Drives the acceleration VPN service from the app side. startVpn records the configuration, then
 * on a worker thread builds a start intent from it and from MpAccRegister statics, starts the
 * service and binds to it. Once bound, VpnServiceConnection registers AccCallbackStub, which
 * relays service events to CallbackManager and the optional listener and updates the shared
 * SummaryInfo in statsRecorder. stopVpn reverses the binding, and the connecting flag lets a stop
 * that arrives before the bind completes cancel the start. applyPathSwitch and requestPathSwitch
 * ask the running service to change TCP or UDP direct routing.
 */
package com.android.linkboost.multi;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.linkboost.multi.acc.service.MpAccVpnService;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.multi.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiPathVpnClient {

    /**
     * Listener callbacks run on whatever thread raised the event: onStart on the startVpn caller,
     * and the others from service callbacks or stopVpn.
     */
    public interface VpnStatusListener {
        void onStart();

        void onStop();

        void onStatusChanged(int newStatus);

        void onDetectAddrChanged(String detectAddr);

        void onUdpStatusChanged(int newStatus);

        String getMetricSummary(int type);
    }

    private static final String TAG = "MpAccVpnClient";
    public final Context context;
    /**
     * Bound in startVpn and unbound in stopVpn; its onServiceConnected fills vpnServiceInterface.
     */
    public final VpnServiceConnection serviceConnection = new VpnServiceConnection();
    public final AccCallbackStub callback = new AccCallbackStub();
    public final SummaryInfoController statsRecorder;

    public AccConfig accConfig = new AccConfig();
    /**
     * Guards bindService and unbindService so that each successful bind gets exactly one unbind;
     * stopVpn does nothing to the service while it is false.
     */
    public boolean serviceBound = false;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; applyPathSwitch returns
     * false while it is null.
     */
    public VpnServiceInterface vpnServiceInterface;

    public VpnStatusListener listener;
    public long startTime;
    /**
     * Holds a comma-joined list of node keys after startVpn; onAccSuccess later replaces it with
     * the node the service actually reports.
     */
    public String accNodeIp = "";
    public int accNodePort = -1;
    public ArrayList<String> whiteList;
    public final Executor executor;
    public boolean vpnKeepAlive = false;
    /**
     * 0 means UDP goes direct (TCP-only acceleration), 1 means UDP is accelerated. It is set from
     * getUDPDirect in startVpn, flipped by applyPathSwitch and reset to 0 by stopVpn.
     */
    public int udpAccStatus = 0;
    public int accLinks = 3;
    public boolean hasPlugin = false;

    @SuppressLint("StaticFieldLeak")
    public static volatile MultiPathVpnClient sInstance;
    /**
     * Set by startVpn and cleared by stopVpn; onServiceConnected consumes it atomically to tell a
     * live start from one that has been cancelled.
     */
    public final AtomicBoolean connecting;
    /**
     * Static, so all instances share it. onVpnStatusChanged sets it, and onServiceDisconnected
     * treats 1 as running.
     */
    public static int vpnStatus = 0;
    // Semicolon-separated speed test addresses; the host part of each is routed as /32.
    public String probeAddrs;

    public MultiPathVpnClient(Context context) {
        this.context = context;
        statsRecorder = SummaryInfoController.getInstance(context);
        // The cached pool runs the startVpn setup and the onAccFail follow-up off the calling
        // thread, creating threads as needed.
        executor = Executors.newCachedThreadPool();
        connecting = new AtomicBoolean(false);
    }

    /**
     * Only the first caller's Context is kept; later calls return the same instance whatever
     * Context they pass.
     */
    public static MultiPathVpnClient getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MultiPathVpnClient.class) {
                if (sInstance == null) {
                    sInstance = new MultiPathVpnClient(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null if getInstance has never been called, and never creates the instance.
     */
    public static MultiPathVpnClient peekInstance() {
        return sInstance;
    }

    /**
     * CallbackManager is told first and the listener second, both on the caller's thread.
     */
    public final void notifyAccStatusChange(int value, int error_code) {
        MpAccLog.i(TAG, "notifyAccStatusChange: " + value + "  code:" + error_code);
        CallbackManager.notifyAccStateChanged(value, error_code);
        if (listener != null) {
                listener.onStatusChanged(value);
        }
    }

    /**
     * accConfig and connecting are set before the null check, so a null config is stored and then
     * reported as ACC_ILLEGAL_PARAMETER, with no service started.
     */
    public void startVpn(AccConfig accConfig) {
        MpAccLog.i(TAG, "startVpn");
        this.accConfig = accConfig;
        connecting.getAndSet(true);
        Intent intent = new Intent(context, MpAccVpnService.class);
        if ( accConfig == null ) {
            CallbackManager.notifyAccFail(new ArrayList<>(), MpAccErrorCode.ACC_ILLEGAL_PARAMETER.getValue(), "Illegal acceleration parameter");
            return;
        }
        vpnKeepAlive = this.accConfig.getVpnkeepAlive();
        accLinks = accConfig.getAccLinks();
        if (listener != null) {
                listener.onStart();
        }

        boolean socksEnable = accConfig.getSocksEnable();
        int socksPort = accConfig.getSocksPort();
        // These are static fields on MpAccRegister, so the socks choice is shared process-wide,
        // not per client.
        MpAccRegister.harmonyFlag = socksEnable;
        MpAccRegister.socksPort = socksPort;
        udpAccStatus = accConfig.getUDPDirect() ? 0 : 1;
        hasPlugin = accConfig.getPluginClassNameList() != null && !accConfig.getPluginClassNameList().isEmpty();
        // The rest runs on the executor. Any exception in it is reported as
        // SET_UP_VPN_SERVICE_FAILED, and in that case the service is not started.
        executor.execute(() -> {
            try {
                LogPlugin logPlugin = AccPluginManager.getInstance().getLogPlugin();
                if (logPlugin != null) {
                    logPlugin.init(MpAccRegister.env);
                    int customLogLevel = logPlugin.getLogLevel();
                    // A log level of -1 from the plugin leaves MpAccLog's current level unchanged.
                    if (customLogLevel != -1) {
                        MpAccLog.setLogLevel(customLogLevel);
                    }
                }
                HashMap<String, Integer> routeIps = accConfig.getRouteIps();
                HashMap<String, Integer> nodeList = accConfig.getAccNodes();
                // Reset first so that repeated starts do not append to the previous list. With
                // nodes {n1:443, n2:8443}, accNodeIp becomes "n1,n2" or "n2,n1" depending on
                // HashMap iteration order. accNodePort takes the port of whichever key comes last.
                accNodeIp = "";
                if (nodeList != null && nodeList.size() > 0) {
                    Set<String> ipSet = nodeList.keySet();
                    for (String s : ipSet) {
                        if (!TextUtils.isEmpty(accNodeIp)) {
                            accNodeIp = accNodeIp + ",";
                        }
                        accNodeIp = accNodeIp + s;
                        accNodePort = nodeList.get(s);
                    }
                } else {
                    // With no nodes configured, it falls back to the registered public IP and
                    // port.
                    accNodeIp = MpAccRegister.publicIp;
                    accNodePort = MpAccRegister.port;
                }

                whiteList = accConfig.getWhiteList();
                // When ipMode is not IP_LIB_OPEN, routeIps.isEmpty() is evaluated, so a null route
                // map throws here and ends in the outer catch.
                if (accConfig.getIpMode() == Constants.IP_LIB_OPEN || !routeIps.isEmpty()) {
                    // If speed test addresses are set.
                    if (!TextUtils.isEmpty(probeAddrs)) {
                        try {
                            // Add the host of each address to routeIps as /32.
                            String[] ips = probeAddrs.split(";");
                            for (String ip : ips) {
                                // For probeAddrs "h:8080;k", this adds h and k, each with prefix
                                // 32. An entry without a colon is used whole.
                                routeIps.put(ip.split(":")[0], 32);
                            }
                        } catch (Exception e) {
                            MpAccLog.e(TAG, e.getMessage());
                            // A failure here reports INVALID_SPEED_TEST_ADDRESS and returns before
                            // any intent is sent.
                            CallbackManager.notifyAccFail(
                                    accConfig.getWhiteList(),
                                    MpAccErrorCode.INVALID_SPEED_TEST_ADDRESS.getValue(),
                                    "Invalid speed test ip");
                            return;
                        }
                    }
                }
                DynamicSoPlugin dynamicSoPlugin = AccPluginManager.getInstance().getDynamicSoPlugin();
                if (dynamicSoPlugin != null) {
                    intent.putExtra("dynamic_so", dynamicSoPlugin.getClass().getName());
                }



                // The service receives the whole configuration as intent extras, including
                // MpAccRegister credentials and the logging settings captured at this moment.
                intent.putExtra("acc_node_ip", accNodeIp)
                        .putExtra("acc_node_port", accNodePort)
                        .putExtra("uuid", MpAccRegister.uuid)
                        .putExtra("data_key", MpAccRegister.dataKey)
                        .putExtra("acc_mode", accConfig.getAccMode())
                        .putExtra("route_ip_list", routeIps)
                        .putExtra("log_level", MpAccLog.logLevel)
                        .putExtra("interval", accConfig.getInterval())
                        .putExtra("ip_mode", accConfig.getIpMode())
                        .putExtra("log_enable", MpAccLog.logEnable)
                        .putExtra("tcp_direct", accConfig.getTCPDirect())
                        .putExtra("udp_direct", accConfig.getUDPDirect())
                        .putExtra("acc_links", accConfig.getAccLinks())
                        .putExtra("Priority", accConfig.getPriority())
                        .putExtra("SERVER_MODE", MpAccRegister.serverMode)
                        .putExtra("start_foreground", accConfig.isStartForeground())
                        .putExtra("dns", accConfig.getDns())
                        .putExtra("config_bundle", accConfig.getConfigBundle())
                        .putExtra("reg_env", MpAccRegister.env)
                        .putExtra("timeout", MpAccRegister.timeout)
                        .putStringArrayListExtra("acc_white_list", accConfig.getWhiteList())
                        .putStringArrayListExtra("acc_black_list", accConfig.getBlackList())
                        .putStringArrayListExtra("plugin_Class_Name", accConfig.getPluginClassNameList())
                        .putParcelableArrayListExtra("acc_rule", accConfig.getAccRule())
                        .putExtra("congestion_type", accConfig.getCongestionMode())
                        .putExtra("flowSecret_type", accConfig.getEncryption())
                        .putExtra("allow_bypass", accConfig.isAllowBypass())
                        .setAction("com.android.mpaccvpn");
                // Socks extras are added only when enabled.
                if (socksEnable) {
                    intent.putExtra("socks_port", MpAccRegister.socksPort);
                    intent.putExtra("socks_enable", true);
                }
                MpAccLog.i(TAG, "startVpn: startService");

                // startService keeps the service running on its own, while the bind provides the
                // interface. BIND_AUTO_CREATE creates the service if needed. If bindService
                // returns false, serviceBound stays false and the next startVpn tries to bind
                // again.
                context.startService(intent);
                if (!serviceBound) {
                    serviceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MpAccLog.e(TAG, e.getMessage());
                CallbackManager.notifyAccFail(new ArrayList<>(), MpAccErrorCode.SET_UP_VPN_SERVICE_FAILED.getValue(), e.getMessage());
            }
        });
    }

    public boolean stopVpn() {
        // Clearing connecting first makes a still-pending onServiceConnected treat this start as
        // cancelled.
        connecting.getAndSet(false);
        udpAccStatus = 0;
        boolean result = false;
        // probeAddrs is cleared, so setProbeAddrs must be called again before the next start for
        // probe routes to be added.
        probeAddrs = "";

        try {
            MpAccLog.i(TAG, "stopVpn");

            // Returns the stopService result only when bound, and false otherwise. onStop fires
            // only in the bound case; the log plugin check runs either way.
            if (serviceBound) {
                serviceBound = false;
                context.unbindService(serviceConnection);
                result = context.stopService(new Intent(context, MpAccVpnService.class));
                if (listener != null) {
                        listener.onStop();
                }
            }
            if (AccPluginManager.getInstance().getLogPlugin() != null) {
                AccPluginManager.getInstance().getLogPlugin().checkConfig();
            }
            return result;
        } catch (Exception e) {
            MpAccLog.e(TAG, "stopVpn: " + e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the link count from the stored config; nothing happens while accConfig is null.
     */
    public void updateAccPath(boolean tcpOnly) {
        if (accConfig != null) {
            applyPathSwitch(tcpOnly, accConfig.getAccLinks());
        }
    }

    /**
     * accLinks is recorded even when no service is connected. The result is false when
     * vpnServiceInterface is null, when the service refuses, or on RemoteException, and
     * udpAccStatus and the summary change only when the service returns true.
     */
    public boolean applyPathSwitch(boolean tcpOnly, int accLinks) {
        boolean result = false;
        this.accLinks = accLinks;
        if (vpnServiceInterface != null) {
            try {
                result = vpnServiceInterface.updateUDPDirect(tcpOnly, accLinks);
                if (result) {
                    SummaryInfo summaryInfo = statsRecorder.getSummaryInfo();
                    // With keepAlive, switching to UDP acceleration from status 0 starts a new
                    // summary period by stamping its start time.
                    if (vpnKeepAlive) {
                        if (!tcpOnly) {
                            if (udpAccStatus == 0) {
                                summaryInfo.setStartTime(System.currentTimeMillis());
                            }
                        }
                    }
                    int udpAccStatusTmp = tcpOnly ? 0 : 1;
                    // Only a change from 1 to 0 ends a period. For example, with udpAccStatus 1
                    // and tcpOnly true, tmp is 0, so with keepAlive the summary gets end and
                    // connect times and is reported. A repeated tcpOnly call finds 0 == 0 and
                    // reports nothing.
                    if (udpAccStatus != udpAccStatusTmp) {
                        if (udpAccStatusTmp == 0) {
                            if (vpnKeepAlive) {
                                summaryInfo.setEndTime(System.currentTimeMillis());
                                summaryInfo.setOccurrentTime(System.currentTimeMillis());
                                summaryInfo.setAccSuccess(true);
                                summaryInfo.setConnectTime(summaryInfo.getEndTime() - summaryInfo.getStartTime());
                                statsRecorder.reportSummary();
                            }

                        }
                    }
                    udpAccStatus = udpAccStatusTmp;
                    if (listener != null) {
                            listener.onUdpStatusChanged(udpAccStatusTmp);
                    }
                }
                return result;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Asks the service to change TCP direct routing. It returns the service's answer, or false on
     * RemoteException, and does not touch udpAccStatus or the summary.
     */
    public boolean requestPathSwitch(boolean direct, int accLinks) {
        try {
            return vpnServiceInterface.updateTCPDirect(direct, accLinks);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setListener(VpnStatusListener listener) {
        this.listener = listener;
    }

    public class VpnServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The interface is stored before the cancellation check, so stopVpn, which the cancel
            // path calls, still sees a bound service and unbinds it.
            vpnServiceInterface = VpnServiceInterface.Stub.asInterface(service);
            MpAccLog.i(TAG, "onServiceConnected");
            // getAndSet(false) both reads and clears the flag. If stopVpn already cleared it, this
            // start is reported as ACC_HAS_CANCELLED and stopped.
            if (!connecting.getAndSet(false)) {
                MpAccLog.i(TAG, "Acceleration has been canceled");
                CallbackManager.notifyAccFail(new ArrayList<>(),
                        MpAccErrorCode.ACC_HAS_CANCELLED.getValue(), "Acceleration has been canceled");
                stopVpn();
                return;
            }
            // A null here leaves no callback registered, so no service events reach
            // AccCallbackStub.
            if (vpnServiceInterface == null) {
                MpAccLog.e(TAG, "onServiceConnected: vpnServiceInterface is null point");
                return;
            }
            try {
                // Registration routes every later service event into AccCallbackStub.
                vpnServiceInterface.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MpAccLog.i(TAG, "onServiceDisconnected");
            vpnServiceInterface = null;
            // A disconnect is always reported as a failure. A status change to 0 is sent only if
            // the VPN was marked running, so repeated disconnects do not repeat it.
            CallbackManager.notifyAccFail(whiteList, MpAccErrorCode.VPN_SERVICE_DISCONNECTED.getValue(), "");
            if (vpnStatus == 1) {
                vpnStatus = 0;
                notifyAccStatusChange(0, MpAccErrorCode.VPN_SERVICE_DISCONNECTED.getValue());
            }
        }
    }

    /**
     * Receives service events through the AIDL callback interface and turns them into
     * CallbackManager notifications and summary updates.
     */
    public class AccCallbackStub extends AccVpnServiceCallback.Stub {
        @Override
        public void onAccSuccess(List<String> whiteList,
                                 String connectId,
                                 String ip,
                                 int port) throws RemoteException {
            // Replaces the configured node list with the single node the service actually
            // connected to.
            accNodeIp = ip;
            accNodePort = port;
            MpAccLog.i(TAG, "onAccSuccess");
            CallbackManager.notifyAccSuccess((ArrayList<String>) whiteList, accNodeIp, accNodePort);
            statsRecorder.getSummaryInfo().setConnectId(connectId);
        }

        @Override
        public void onAccFail(List<String> whiteList, int error_code, String error_msg) throws RemoteException {
            MpAccLog.i(TAG, "onAccFail:" + error_code);
            CallbackManager.notifyAccFail((ArrayList<String>) whiteList, error_code, error_msg);
            // Follow-up work runs on the executor, after the failure has already been forwarded.
            executor.execute(() -> {
                if (error_code == MpAccErrorCode.MULTI_PATH_CORE_FAILED.getValue()
                        || error_code == MpAccErrorCode.MULTI_PATH_CORE_ACC_AUTH_FAILED.getValue()
                        || error_code == MpAccErrorCode.MULTI_PATH_CORE_ACC_HANDSHAKE_TIMEOUT.getValue()
                        || error_code == MpAccErrorCode.REACHED_MAXIMUM_NUMBER_GATEWAY_ACCESSES.getValue()
                        || error_code == MpAccErrorCode.MULTI_PATH_CORE_ACC_RECONNECT_TIMEOUT.getValue()) {
                    // For these core, auth, handshake, gateway-limit and reconnect failures, the
                    // cached "MpAccFile.txt" is deleted.
                    EncryptedFileUtil.deleteCacheFile(context, "MpAccFile.txt");
                }
                // Only a controller close or a tun device failure stops the VPN from this side.
                if (error_code == MpAccErrorCode.MULTI_PATH_CORE_ACC_CONTORLLER_CLOSE.getValue()
                        || error_code == MpAccErrorCode.MULTI_PATH_TUN_DEV_FAILED.getValue()) {
                    MpAccLog.i(TAG, "onAccFail:" + error_code + "  stop vpn");
                    stopVpn();
                }
            });
        }

        /**
         * Sums bytes across links and keeps per-type running totals and peaks in pathDetails. It
         * then appends a synthetic "tun" entry of type 2 before forwarding the list.
         */
        @Override
        public void onPathDetailsUpdated(long totalRx,
                                         long totalTx,
                                         List<PathDetail> accLinkDetails) throws RemoteException {
            if (accLinkDetails == null) {
                return;
            }
            // rttSum weights each link's RTT by its sent packets for the mode 1 average.
            long rx = 0;
            long tx = 0;
            long tx_pkt = 0;
            long rttSum = 0;
            SummaryInfo summaryInfo = statsRecorder.getSummaryInfo();
            PathDetail totalAcc = new PathDetail();
            totalAcc.setLost(0);
            totalAcc.setIfName("tun");
            totalAcc.setType(2);
            for (PathDetail info : accLinkDetails) {
                rx += info.getRxBytes();
                tx += info.getTxBytes();
                tx_pkt += info.getTxPackets();
                rttSum += info.getRTT() * info.getTxPackets();
                // Outside mode 1, the tun RTT is the smallest nonzero link RTT. For links at 20
                // and 40, it is 20, and a link reporting 0 is ignored.
                if (info.getRTT() != 0 && (totalAcc.getRTT() == 0 || totalAcc.getRTT() > info.getRTT())) {
                    totalAcc.setRTT(info.getRTT());
                }
                // Stored entries are matched by link type only, so at most one entry per type is
                // kept.
                PathDetail detail = pathDetails.stream()
                        .filter(pathDetail -> pathDetail.getType() == info.getType())
                        .findAny().orElse(null);
                if (detail == null) {
                    MpAccLog.i(TAG, "Add new link information：" + info.getType());
                    // At most 20 types are stored. Past that, a new type is never added, so each
                    // report treats it as new again and no totals accumulate for it.
                    if (pathDetails.size() < 20) {
                        pathDetails.add(info);
                    }
                    info.setPeakRxBytes(info.getRxBytes());
                    info.setPeakTxBytes(info.getTxBytes());
                } else {
                    // Totals grow by the per-report bytes times the config interval. With interval
                    // 2 and txBytes 100, the total rises by 200.
                    detail.setTotalTxBytes(detail.getTotalTxBytes() + info.getTxBytes() * accConfig.getInterval());
                    detail.setTotalRxBytes(detail.getTotalRxBytes() + info.getRxBytes() * accConfig.getInterval());
                    detail.setRTT(info.getRTT());
                    if (detail.getPeakRxBytes() < info.getRxBytes()) {
                        detail.setPeakRxBytes(info.getRxBytes());
                    }
                    if (detail.getPeakTxBytes() < info.getTxBytes()) {
                        detail.setPeakTxBytes(info.getTxBytes());
                    }
                    // Copying the stored peaks and totals back into the incoming objects lets
                    // CallbackManager see accumulated values rather than only this report's.
                    info.setPeakRxBytes(detail.getPeakRxBytes());
                    info.setPeakTxBytes(detail.getPeakTxBytes());
                    info.setTotalTxBytes(detail.getTotalTxBytes());
                    info.setTotalRxBytes(detail.getTotalRxBytes());
                }
            }
            // In acc mode 1 the RTT is the packet-weighted average over all links.
            if (getAccConfigValue().getAccMode() == 1 && tx_pkt != 0) {
                // Example: 10 packets at 20 and 30 packets at 40 give rttSum 1400 over 40 packets,
                // which is 35. A zero packet count keeps the minimum instead.
                totalAcc.setRTT((int) (rttSum / tx_pkt));
            }
            // The summary keeps the largest per-report sum across links, not the sum of the
            // totals.
            if (summaryInfo.getMaxRx() < rx) {
                summaryInfo.setMaxRx(rx);
            }
            if (summaryInfo.getMaxTx() < tx) {
                summaryInfo.setMaxTx(tx);
            }
            // The service-provided list itself is modified, and the tun entry is always its last
            // element.
            accLinkDetails.add(totalAcc);
            CallbackManager.notifyAccDataUpdate(totalRx, totalTx, (ArrayList<PathDetail>) accLinkDetails);
        }

        @Override
        public void onNetworkStateChanged(int type, boolean changed, String info)
                throws RemoteException {
            CallbackManager.notifyNetworkStateChanged(type, changed, info);
            // Besides being forwarded, each network change is written into the summary's event
            // log.
            statsRecorder.recordEvent(NetworkEvent.EVENT_NETWORK_CHANGED.getValue(),
                    "[Network Changed]Type:" + type + " enable:" + changed);
        }

        @Override
        public void onLogInfoUpdate(String tag, String msg) throws RemoteException {
            MpAccLog.onLogInfoUpdate(tag, msg);
        }

        @Override
        public void onErrorReported(int event, String msg) throws RemoteException {
            SummaryInfo.EventInfo eventInfo = new SummaryInfo.EventInfo();
            eventInfo.setMsg(msg);
            eventInfo.setEvent(event);
            statsRecorder.addEvent(eventInfo);
        }

        @Override
        public void onDetectAddrChanged(String detectAddr) throws RemoteException {
            if (listener != null) {
                    listener.onDetectAddrChanged(detectAddr);
            }
        }

        @Override
        public void onVpnStatusChanged(int status, int error_code, String error_msg) {
            try {
                SummaryInfo summaryInfo = statsRecorder.getSummaryInfo();
                // Only a change into 0 finalizes, so a repeated status 0 does not report twice.
                if (status == 0 && vpnStatus != status) {
                    long endTime = System.currentTimeMillis();
                    // connectTime is taken from the summary's start time before that value is
                    // replaced by the startTime field. For a start of 1000 and an end of 5000, it
                    // is 4000.
                    long connectTime = endTime - summaryInfo.getStartTime();
                    summaryInfo.setDeviceId(MpAccRegister.uuid);
                    summaryInfo.setStartTime(startTime);
                    summaryInfo.setEndTime(endTime);
                    summaryInfo.setConnectTime(connectTime);
                    summaryInfo.setOccurrentTime(endTime);
                    summaryInfo.setSdkVersion("2.5.3");
                    summaryInfo.setAccSuccess(true);
                    // An end reason already recorded is kept; only an Integer.MAX_VALUE value is
                    // overwritten.
                    if (summaryInfo.getEndReason() == Integer.MAX_VALUE) {
                        summaryInfo.setEndReason(error_code);
                    }
                    // A normal unbind is reported unless keepAlive is on and UDP is direct, where
                    // applyPathSwitch reports instead. Other end codes only record failure details
                    // here.
                    if (error_code == MpAccVpnService.NotifyType.unbindMpAcc) {
                        if (!vpnKeepAlive || udpAccStatus == 1) {
                            statsRecorder.reportSummary();
                        }
                    } else {
                        summaryInfo.setAccFailDetails("vpn service disconnected abnormally：" + error_msg);
                    }
                }
                // Status 1 begins a new session. Its time is kept in startTime so the 0 branch can
                // restore it.
                if (status == 1) {
                    startTime = System.currentTimeMillis();
                    summaryInfo.setStartTime(startTime);
                }
            } catch (Exception e) {
                MpAccLog.e(TAG, e.getMessage());
                e.printStackTrace();
            }
            vpnStatus = status;
            notifyAccStatusChange(status, error_code);
        }
    }

    public AccConfig getAccConfigValue() {
        return accConfig;
    }

    public boolean isVpnKeepAliveEnabled() {
        return vpnKeepAlive;
    }

    public String getAccNodeIpValue() {
        return accNodeIp;
    }

    public List<PathDetail> getPathDetailList() {
        return pathDetails;
    }

    public void clearPathDetails() {
        pathDetails.clear();
    }

    /**
     * With keepAlive, the UDP acceleration state stands in for the VPN state, because the VPN
     * stays up while acceleration toggles.
     */
    public int getCurrentStatus() {
        MpAccLog.i(TAG, " mVpnKeepAlive:" + vpnKeepAlive + " mUdpAccStatus:"
                + udpAccStatus + " mVpnStatus:" + vpnStatus);
        if (vpnKeepAlive) {
            return udpAccStatus;
        } else {
            return vpnStatus;
        }
    }

    public int getVpnStatusValue() {
        return vpnStatus;
    }

    public int getUdpAccStatus() {
        return udpAccStatus;
    }

    public int getAccLinks() {
        return accLinks;
    }

    public boolean hasPlugin() {
        return hasPlugin;
    }

    public boolean isSocksEnabled() {
        return accConfig.getSocksEnable();
    }

    public int getSocksPort() {
        return accConfig.getSocksPort();
    }

    public VpnStatusListener getListenerValue() {
        return listener;
    }

    /**
     * Accumulated per link type across onPathDetailsUpdated calls. It is emptied only by
     * clearPathDetails, not by stopVpn.
     */
    public final List<PathDetail> pathDetails = new ArrayList<>();
    /**
     * Expects semicolon-separated entries, each either host or host:port. startVpn reads it only
     * when ipMode is IP_LIB_OPEN or route IPs are set, and stopVpn clears it.
     */
    public void setProbeAddrs(String ips) {
        MpAccLog.i(TAG, "setProbeAddrs:" + ips);
        this.probeAddrs = ips;
    }
}
