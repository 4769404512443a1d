/*
 * Runs a multipath acceleration VPN as an Android service. A start intent optionally loads a
 * native-library plugin, registers a status callback with the core controller, and hands the
 * intent's settings to establishVpn. That method builds a Profile and VPN routes on a cached
 * executor, starts the core, then opens either a local SOCKS proxy or a TUN interface whose
 * descriptor goes to the core. The core reports back through the status callback, which sets
 * errorCode, statusMessage, accelerating and vpnEstablished and broadcasts success or failure to
 * registered callbacks. Unbinding the custom action or the system VPN action closes the interface
 * and tears everything down through closeResources.
 */
package com.android.linkboost.multi.core.service;

import BrileRa.DebugProfile;
import BrileRa.Profile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.linkboost.multi.DynamicSoPlugin;
import com.android.linkboost.multi.MpAccErrorCode;
import com.android.linkboost.multi.MpNetworkPlugin;
import com.android.linkboost.multi.PriorityConfig;
import com.android.linkboost.multi.AssetReader;
import com.android.linkboost.multi.MpCoreController;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.PathScheduler;
import com.android.linkboost.multi.NetworkManager;
import com.android.linkboost.multi.CallbackBroadcaster;
import com.android.linkboost.multi.BundleSerializer;
import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.PluginLoader;
import com.android.linkboost.multi.IAccService;
import com.android.linkboost.multi.VpnSessionUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * State lives in public fields; the static accessors below let the binder and callbacks read or
 * write one instance's fields.
 */
public class MpAccVpnService extends VpnService {
    private static final String TAG = "MpAccVpnService";
    /**
     * Set true once any result is known, failure included, so a callback that registers later gets
     * that result replayed.
     */
    public boolean vpnEstablished = false;
    /**
     * Static, so a DNS server set by one start's "dns" extra stays in effect for later starts and
     * instances until another start overwrites it.
     */
    public static String dnsServer = "119.29.29.29";

    /**
     * Chooses SOCKS over TUN during setup, lets setup skip the empty-rules check, and tells
     * closeResources which of the two to close.
     */
    public boolean socksEnabled;
    /**
     * Zero means success in the status callback; any other value is reported as a failure code.
     */
    public int errorCode;
    public String statusMessage = "";

    /**
     * True only after the core reports status 0; while it is true, onStartCommand ignores new
     * start requests.
     */
    public boolean accelerating;
    /**
     * Set by onRevoke and read in onUnbind to choose between the revoked and disconnected events;
     * nothing in this class sets it back to false.
     */
    public boolean revoked = false;

    /**
     * Held true from the moment a start is accepted until the background setup task finishes, or
     * until teardown clears it.
     */
    public final AtomicBoolean starting = new AtomicBoolean(false);

    /**
     * Created only when plugin class names are supplied, so it stays null otherwise;
     * closeResources checks for that.
     */
    public ArrayList<MpNetworkPlugin> networkPlugins;
    /**
     * A cached pool may run each task on its own thread, so the setup task and the teardown task
     * are not queued one after the other.
     */
    public final Executor executor;
    public final ServiceBinder serviceBinder;
    /**
     * Opened only in TUN mode; onUnbind closes it and sets it back to null.
     */
    public ParcelFileDescriptor vpnInterface = null;

    public PathScheduler scheduler;
    public NetworkManager networkManager;
    /**
     * Holds the whitelisted packages that were actually added to the builder. It is cleared at
     * every setup and passed with every success or failure broadcast.
     */
    public final ArrayList<String> allowedApps = new ArrayList<>();

    /**
     * Replaced by the "plugin_Class_Name" extra at each setup, which may leave it null.
     */
    public ArrayList<String> pluginClassNames = new ArrayList<>();

    // Constructor
    public MpAccVpnService() {
        // A cached pool creates threads on demand and reuses idle ones, so setup and teardown
        // never wait for a fixed number of workers.
        executor = Executors.newCachedThreadPool();
        serviceBinder = new ServiceBinder();
    }

    /**
     * Each static setter stores the value on the given instance and returns that same value, so it
     * can be used inside an expression.
     */
    public static boolean setEstablished(MpAccVpnService service, boolean established) {
        service.vpnEstablished = established;
        return established;
    }

    public static int setErrorCode(MpAccVpnService service, int errorCode) {
        service.errorCode = errorCode;
        return errorCode;
    }

    public static String setStatusMessage(MpAccVpnService service, String statusMessage) {
        service.statusMessage = statusMessage;
        return statusMessage;
    }

    public static int getErrorCode(MpAccVpnService service) {
        return service.errorCode;
    }

    public static boolean setAccelerating(MpAccVpnService service, boolean accelerating) {
        service.accelerating = accelerating;
        return accelerating;
    }

    /**
     * Returns the live list, so callers see later clears and additions made by establishVpn.
     */
    public static ArrayList getAllowedApps(MpAccVpnService service) {
        return service.allowedApps;
    }

    public static String getStatusMessage(MpAccVpnService service) {
        return service.statusMessage;
    }

    public static boolean isEstablished(MpAccVpnService service) {
        return service.vpnEstablished;
    }

    public static boolean isAccelerating(MpAccVpnService service) {
        return service.accelerating;
    }

    public static NetworkManager getNetworkManager(MpAccVpnService service) {
        return service.networkManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MpAccLog.i(TAG, "onCreate");
        // Creating the scheduler and network manager here means both exist before onStartCommand
        // calls setAccLinks and establishVpn uses the scheduler.
        initComponents();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MpAccLog.i(TAG, "onStartCommand");
        // The compare-and-set lets only one start run at a time, and a start is skipped while
        // acceleration is active. The flag stays set until the VPN setup on the executor ends.
        if (!accelerating && starting.compareAndSet(false, true)) {
            try {
                // The native-library plugin is loaded before the core controller is created and
                // initialised. A class that fails to load only logs a warning, and the start goes
                // on.
                String pluginClassname = intent.getStringExtra("dynamic_so");
                if (!TextUtils.isEmpty(pluginClassname)) {
                    MpAccLog.i(TAG, "reflectDynamicSoPlugin");
                    DynamicSoPlugin dynamicSoPlugin = PluginLoader.loadDynamicSoPlugin(pluginClassname, this);
                    if (dynamicSoPlugin != null) {
                        dynamicSoPlugin.loadLibrary();
                    } else {
                        MpAccLog.w(TAG, "Invalid dynamic so plugin");
                    }
                }

                // The instance is only used for init; every later controller call is static.
                MpCoreController controller = new MpCoreController();
                controller.init();

                // init
                MpAccLog.initLogService();
                // Installed before establishVpn starts the core, so status reports from that start
                // reach this service.
                registerStatusCallback();

                // number of acceleration links
                int accLinks = intent.getIntExtra("acc_links", 3);
                networkManager.setAccLinks(accLinks);

                // establishVpn only parses the intent and queues the real work. The notification
                // therefore starts before the VPN is up, and exceptions thrown inside the queued
                // task never reach the catch below.
                establishVpn(intent);
                startForegroundNotification();

            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag lets a later start try again; the failure goes out with
                // ESTABLISH_VPN_EXCEPTION and the exception's message.
                starting.set(false);
                errorCode = MpAccErrorCode.ESTABLISH_VPN_EXCEPTION.getValue();
                CallbackBroadcaster.notifyAccFailed(allowedApps, errorCode, e.getMessage());
            }
        } else {
            MpAccLog.w(TAG, "onStartCommand: vpn has established");
        }
        // Asks the system not to recreate the service after it kills it, so a new start always
        // comes from an explicit intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MpAccLog.i(TAG, "onBind:" + intent.getAction());
        // Only this action gets the binder; the system's VPN action gets VpnService's own.
        if (Objects.equals(intent.getAction(), "com.android.mpaccvpn")) {
            return serviceBinder;
        }
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MpAccLog.i(TAG, "onUnbind:" + intent.getAction());
        // The custom action reports an unbind. Any other action reports a revoke if onRevoke ran
        // first, otherwise a disconnect.
        if (intent.getAction().equals("com.android.mpaccvpn")) {
            CallbackBroadcaster.notifyEvent(0, EventCode.EVENT_UNBOUND, intent.getAction());
        } else {
            if (revoked) {
                CallbackBroadcaster.notifyEvent(0, EventCode.EVENT_REVOKED, intent.getAction());
            } else {
                CallbackBroadcaster.notifyEvent(0, EventCode.EVENT_DISCONNECTED, intent.getAction());
            }
        }

        // Teardown runs only for these two actions; any other action just sends its event. The
        // interface is closed before closeResources stops the core and closes the tunnel.
        if (intent.getAction().equals("com.android.mpaccvpn") || intent.getAction().equals("android.net.VpnService")) {
            MpCoreController.onServiceUnbind();
            if (vpnInterface != null) {
                try {
                    vpnInterface.close();
                    vpnInterface = null;
                    MpAccLog.i(TAG, "close vpnInterface fd success");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // closeResources queues part of its work on the executor, and stopSelf is called right
            // after that work is queued.
            closeResources();
            this.stopSelf();
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRevoke() {
        MpAccLog.i(TAG, "onRevoke: ");
        // Only records the revoke here; the teardown happens when onUnbind runs for the system VPN
        // action.
        revoked = true;
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        MpAccLog.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 初始化数据和组件
     */
    public final void initComponents() {
        scheduler = new PathScheduler();
        networkManager = NetworkManager.getInstance(this);
        // Routes log lines from MpAccLog to the callback broadcaster.
        MpAccLog.setLogInfoCallback(CallbackBroadcaster::onLogInfo);
    }

    // Start foreground notification
    public final void startForegroundNotification() {
        MpAccLog.i(TAG, "startForeground");
        Notification notification;
        // From Android O on, a notification must name a channel that exists, so the channel is
        // created before the notification that uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("com.tencent.vpn",
                    "Channel One", NotificationManager.IMPORTANCE_HIGH);
            chan.setShowBadge(true);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            Notification.Builder builder = new Notification.Builder(this).setChannelId("com.tencent.vpn");
            notification = builder.getNotification();
        } else {
            notification = new Notification.Builder(this).getNotification();
        }
        // FLAG_NO_CLEAR stops the user from clearing the foreground notification; startForeground
        // uses id 1.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1, notification);
        MpAccLog.i(TAG, "startForeground suc");
    }

    public final void registerStatusCallback() {
        // Enabled again on every start, because stopAcceleration stops this same shared instance
        // during teardown.
        NetworkManager.getInstance(this).setEnabled(true);
        MpCoreController.setStatusCallback(new MpCoreController.StatusCallback() {

            @Override
            public boolean protectFd(int fd) {
                MpAccLog.i(TAG, "fileDescriptorCallback:" + fd);
                // VpnService.protect keeps the core's own socket out of the tunnel, so the core's
                // traffic to the server does not loop back through the VPN.
                return protect(fd);
            }

            @Override
            public boolean status(long errorCode, String statusMessage) {
                // Set before the code is checked, so both outcomes count as established for later
                // callback replays.
                vpnEstablished = true;
                int errCode = (int) errorCode;
                MpAccVpnService.this.errorCode = errCode;
                MpAccVpnService.this.statusMessage = statusMessage;
                MpAccLog.i(TAG, "status: " + getErrorCode(MpAccVpnService.this));
                if (getErrorCode(MpAccVpnService.this) != 0) {
                    accelerating = false;
                    CallbackBroadcaster.notifyAccFailed(getAllowedApps(MpAccVpnService.this),
                            getErrorCode(MpAccVpnService.this), getStatusMessage(MpAccVpnService.this));
                } else {
                    accelerating = true;
                    String configFromCore = MpCoreController.getConfig();
                    MpAccLog.i(TAG, "[status]notifyOnAccSuccess:" + configFromCore);
                    CallbackBroadcaster.notifyAccSuccess(getAllowedApps(MpAccVpnService.this), configFromCore);
                    CallbackBroadcaster.notifyEvent(1, EventCode.EVENT_ACCELERATING, "");
                }
                return false;
            }
        });
    }

    public final void stopAcceleration() {
        NetworkManager.getInstance(this).stop();
        MpCoreController.stop();
    }

    public final void establishVpn(Intent intent) {
        // The builder is captured by the background task; apps are added on the calling thread and
        // routes on the executor thread, and both happen before establish.
        Builder builder = new Builder(this);
        StringBuffer sb = new StringBuffer();
        ArrayList<String> blackList = null;
        ArrayList<String> whiteList = null;
        try {
            // A malformed list extra is logged and treated as absent, which lets the other list,
            // or no list, decide the app rules.
            blackList = intent.getStringArrayListExtra("acc_black_list");
            whiteList = intent.getStringArrayListExtra("acc_white_list");
        } catch (Exception e) {
            MpAccLog.e(TAG, e.getMessage());
        }

        // allowedApplicationsNum counts blacklisted packages that were disallowed, and ipRuleNum
        // counts added routes; both feed the empty-rules check.
        allowedApps.clear();
        AtomicInteger allowedApplicationsNum = new AtomicInteger();
        AtomicInteger ipRuleNum = new AtomicInteger();

        // parse intent data
        String nodeIp = intent.getStringExtra("acc_node_ip");
        String token = intent.getStringExtra("TOKEN");

        // -1 marks the node port and accel mode as unset; later checks skip setting them on the
        // profile.
        int nodePort = intent.getIntExtra("acc_node_port", -1);
        int accMode = intent.getIntExtra("acc_mode", -1);
        int intervalType = intent.getIntExtra("interval", 1);
        int routeMode = intent.getIntExtra("ip_mode", 0);
        int serviceMode = intent.getIntExtra("SERVER_MODE", 0);

        boolean logEnabled = intent.getBooleanExtra("log_enable", true);
        boolean tcpDirect = intent.getBooleanExtra("tcp_direct", false);
        boolean udpDirect = intent.getBooleanExtra("udp_direct", false);
        // flowSecret true becomes encryption mode 0 and false becomes mode 1.
        boolean flowSecret = intent.getBooleanExtra("flowSecret_type", true);
        boolean allowBypass = intent.getBooleanExtra("allow_bypass", false);

        int congestionType = intent.getIntExtra("congestion_type", 0);
        ArrayList accelerationRules = intent.getParcelableArrayListExtra("acc_rule");

        pluginClassNames = intent.getStringArrayListExtra("plugin_Class_Name");
        socksEnabled = intent.getBooleanExtra("socks_enable", false);
        int socksPort = intent.getIntExtra("socks_port", -1);

        String dns = intent.getStringExtra("dns");

        MpAccLog.setLogEnable(logEnabled);
        // An extra of the wrong type throws ClassCastException here; that happens on the calling
        // thread, so onStartCommand's catch reports it.
        HashMap<String, Integer> IPList = (HashMap<String, Integer>) intent.getSerializableExtra("route_ip_list");
        HashMap<Integer, Integer> priorityHashMap = (HashMap<Integer, Integer>) intent.getSerializableExtra("Priority");
        Bundle bundle = intent.getBundleExtra("config_bundle");

        // A non-empty whitelist overrides the blacklist. A package that throws
        // NameNotFoundException is logged and skipped, but its name was already appended to sb for
        // the failure message.
        if (whiteList != null && whiteList.size() > 0) {
            for (String app : whiteList) {
                try {
                    // 当同时设置白名单列表时忽略黑名单列表
                    sb.append("whiteApp:").append(app).append(" ");
                    builder.addAllowedApplication(app);
                    allowedApps.add(app);
                    MpAccLog.i(TAG, "establishVpn addAllowedApplication:" + app);
                } catch (PackageManager.NameNotFoundException e) {
                    MpAccLog.e(TAG, "establishVpn: " + e);
                }
            }
        } else {
            // Used only when the whitelist is null or empty; a null or empty blacklist adds no app
            // rule.
            if (blackList != null) {
                if (blackList.size() > 0) {
                    for (String app : blackList) {
                        try {
                            sb.append("blackApp:").append(app).append(" ");
                            builder.addDisallowedApplication(app);
                            allowedApplicationsNum.getAndIncrement();
                        } catch (PackageManager.NameNotFoundException e) {
                            MpAccLog.e(TAG, "establishVpn: " + e);
                        }
                    }
                }
            }
        }
        // Remaps the accel mode from the intent: 2 becomes 6, 1 becomes 10 and 3 becomes 8. No
        // result matches a later check, so for example 2 ends at 6, and every other value, -1
        // included, passes unchanged.
        if (accMode == 2) {
            accMode = 6;
        }
        if (accMode == 1) {
            accMode = 10;
        }
        if (accMode == 3) {
            accMode = 8;
        }

        Gson gson = new Gson();
        // Copied into a final local because the lambda cannot capture accMode, which is reassigned
        // above.
        final int finalAccMode = accMode;
        executor.execute(() -> {
            try {
                if (routeMode == 1) {
                    try {
                        // 添加内置IP库中的路由
                        String[] cnList = AssetReader.readAsset(this, "IPLib.txt").split("\n");
                        for (String cn : cnList) {
                            String ip = cn.split("/")[0];
                            int prefix = Integer.parseInt(cn.split("/")[1]);
                            ipRuleNum.getAndIncrement();
                            builder.addRoute(ip, prefix);
                        }
                        MpAccLog.i(TAG, "establishVpn: addRoute ip lib success");

                    } catch (Exception e) {
                        MpAccLog.e(TAG, "establishVpn:" + e);
                        e.printStackTrace();
                    }
                    // 把外部传入的IP按照自定义IP代理解析
                    if (IPList != null) {
                        if (IPList.size() > 0) {
                            // Entries with an empty address or a prefix of -1 are skipped and not
                            // counted.
                            IPList.forEach((address, prefix) -> {
                                if (!TextUtils.isEmpty(address) && prefix != -1) {
                                    MpAccLog.i(TAG, "establishVpn: addRoute address:" + address + " prefix:" + prefix);
                                    ipRuleNum.getAndIncrement();
                                    builder.addRoute(address, prefix);
                                }
                            });
                        }

                    }
                } else {
                    // 把外部传入的IP按照自定义IP代理解析
                    if (IPList != null) {
                        if (IPList.size() > 0) {
                            // Custom routes are also recorded in sb for the failure message; with
                            // a null or empty map, all IPv4 traffic goes through the tunnel.
                            IPList.forEach((address, prefix) -> {
                                if (!TextUtils.isEmpty(address) && prefix != -1) {
                                    MpAccLog.i(TAG, "establishVpn: addRoute address:" + address + " prefix:" + prefix);
                                    sb.append("routeIp:").append(address).append(" ");
                                    ipRuleNum.getAndIncrement();
                                    builder.addRoute(address, prefix);
                                }
                            });
                            MpAccLog.i(TAG, "establishVpn: addRoute address success");
                        } else {
                            MpAccLog.i(TAG, "establishVpn: add default ip route");
                            // 把全部流量走VPN
                            builder.addRoute("0.0.0.0", 0);
                        }
                    } else {
                        MpAccLog.i(TAG, "establishVpn: add default ip route");
                        builder.addRoute("0.0.0.0", 0);
                    }
                }
                //校验应用名单和代理IP是否都为空
                if (!socksEnabled && (allowedApps.size() == 0 && allowedApplicationsNum.get() == 0 && ipRuleNum.get() == 0)) {
                    errorCode = MpAccErrorCode.INVALID_PACKAGE_NAME.getValue();
                    CallbackBroadcaster.notifyAccFailed(allowedApps, errorCode, "establishVpn:invalid acceleration address:" + sb);
                    accelerating = false;
                    // Marked established so a later registerCallback replays this failure; the
                    // return still runs the finally block, which clears starting.
                    vpnEstablished = true;
                    MpAccLog.e(TAG, "establishVpn:invalid acceleration address");
                    return;
                }

                Profile profile = new Profile();
                DebugProfile debugProfile = new DebugProfile();

                // 超出范围的日志等级使用默认值
                int logLevel = intent.getIntExtra("log_level", 4);
                if (logLevel < 0 || logLevel > 6) {
                    logLevel = 4;
                }
                MpAccLog.setLogLevel(logLevel);
                debugProfile.setLogLevel(logLevel);

                // The remote endpoint is set only when both the address and the port are present.
                if (!TextUtils.isEmpty(nodeIp) && nodePort != -1) {
                    profile.setRemoteAddr(nodeIp);
                    profile.setPort(nodePort);
                }
                if (finalAccMode != -1) {
                    profile.setMode(finalAccMode);
                }

                // Five known keys are copied into the Profile and then removed from the bundle;
                // every other key is serialized to JSON as the debug profile's extended config.
                if (bundle != null) {
                    Iterator<String> iterator = bundle.keySet().iterator();
                    Bundle extendBundle;
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }
                        if (key.equals("server_domain")) {
                            profile.setServerName(bundle.getString(key));
                        }
                        if (key.equals("allow_Private")) {
                            profile.setAllowPrivate(bundle.getBoolean(key));
                        }
                        if (key.equals("key_id")) {
                            profile.setKeyID(bundle.getString(key));
                        }
                        if (key.equals("cipher_text")) {
                            profile.setCipherText(bundle.getString(key));
                        }
                        if (key.equals("signature")) {
                            profile.setSignature(bundle.getString(key));
                        }
                    }
                    // 剔除已设置到Profile的参数
                    bundle.remove("server_domain");
                    bundle.remove("allow_Private");
                    bundle.remove("key_id");
                    bundle.remove("cipher_text");
                    bundle.remove("signature");
                    extendBundle = bundle;

                    debugProfile.setExtendConfig(BundleSerializer.toJson(extendBundle));
                }

                // The token is applied only in service mode 0.
                if (serviceMode == 0 && !TextUtils.isEmpty(token)) {
                    profile.setToken(token);
                }

                profile.setTcpDirect(tcpDirect);
                profile.setUdpDirect(udpDirect);
                profile.setServiceMode(serviceMode);

                // Defaults to 0 when the extra is absent; only an explicit -1 leaves the profile's
                // congestion mode unset.
                if (congestionType != -1) {
                    profile.setCongestionMode(congestionType);
                }

                if (allowBypass) {
                    MpAccLog.i(TAG, "establishVpn: allowBypass");
                    // Lets apps that are not covered by the builder's rules bypass this VPN.
                    builder.allowBypass();
                }

                long flowSecretType = flowSecret ? 0 : 1;
                profile.setEncryptionMode(flowSecretType);
                // Each interface key gets a PriorityConfig holding its priority. For example, an
                // entry 1→2 maps key 1 to a config with priority 2, and the whole map goes to the
                // profile as JSON.
                if (priorityHashMap != null && priorityHashMap.size() > 0) {
                    HashMap<Integer, PriorityConfig> configHashMap = new HashMap<>();
                    priorityHashMap.forEach((key, value) -> {
                        PriorityConfig config = new PriorityConfig();
                        config.setPriority(value);
                        configHashMap.put(key, config);
                    });
                    String priorityJson = gson.toJson(configHashMap);
                    MpAccLog.i(TAG, "priorityJson:" + priorityJson);
                    profile.setAggregatedIfaces(priorityJson);
                }

                if (accelerationRules != null && accelerationRules.size() > 0) {
                    MpAccLog.i(TAG, "add accRules:" + accelerationRules);
                    // Rules are handed to the core before start, so they are in place when it
                    // begins.
                    MpCoreController.addAccRules(accelerationRules);
                }

                if (!TextUtils.isEmpty(dns)) {
                    MpAccLog.i(TAG, "setDns:" + dns);
                    // Writes the static DNS server that the TUN builder below uses.
                    dnsServer = dns;
                }

                if (scheduler != null) {
                    scheduler.setInterval(intervalType);
                }

                // Plugins are loaded and asked for networks in list order. On the first failure
                // the task reports INAVLID_REFLECT_OBJECT and returns; plugins already added stay
                // in networkPlugins, so closeResources can release them.
                if (pluginClassNames != null && pluginClassNames.size() > 0) {
                    networkPlugins = new ArrayList<>();
                    for (String className : pluginClassNames) {
                        MpNetworkPlugin plugin = PluginLoader.loadNetworkPlugin(className, MpAccVpnService.this);
                        if (null == plugin) {
                            CallbackBroadcaster.notifyAccFailed(allowedApps, MpAccErrorCode.INAVLID_REFLECT_OBJECT.getValue(), "Invalid reflection object");
                            return;
                        }
                        networkPlugins.add(plugin);
                        plugin.requestNetwork();
                    }
                }
                // 开启强制多网卡握手
                profile.setEnableMultipathHandshake(true);

                // A false return from start ends setup here without a broadcast; the finally block
                // still clears starting.
                if (!MpCoreController.start(profile, debugProfile)) {
                    return;
                }
                if (socksEnabled) {
                    // SOCKS mode listens on loopback at the given port and opens no tunnel
                    // interface.
                    String socksAddress = "127.0.0.1:" + socksPort;
                    MpCoreController.startSocks(socksAddress);
                    vpnEstablished = true;
                } else {
                    builder.setSession(VpnSessionUtil.getSessionName(this)).addAddress("10.0.0.1", 30).addDnsServer(dnsServer).setMtu(1500);

                    int mtu = 1500;
                    // VpnService.Builder.establish returns null when the app is not prepared for
                    // VPN or its permission was revoked; that case is handled below.
                    vpnInterface = builder.establish();
                    if (vpnInterface != null) {
                        MpAccLog.i(TAG, "initVpnService: " + vpnInterface);
                        // The core receives the raw fd, while vpnInterface keeps the descriptor
                        // and onUnbind closes it.
                        MpCoreController.startTun(vpnInterface.getFd(), mtu, "10.0.0.1/30");
                    } else {
                        MpAccLog.e(TAG, "establishVpn: vpnInterface is null");
                        errorCode = MpAccErrorCode.VPN_INTERFACE_NULL_POINT.getValue();
                        CallbackBroadcaster.notifyAccFailed(allowedApps, errorCode, "establishVpn: vpnInterface is null");
                        accelerating = false;
                        vpnEstablished = true;
                    }
                }
            } catch (Exception e) {
                MpAccLog.e(TAG, e.getMessage());
                errorCode = MpAccErrorCode.ESTABLISH_VPN_EXCEPTION.getValue();
                CallbackBroadcaster.notifyAccFailed(allowedApps, errorCode, e.getMessage());
            } finally {
                // Runs on every exit from the task, early returns included, so a later
                // onStartCommand can start again.
                starting.set(false);
            }
        });
    }

    /**
     * Stops the network manager and core synchronously, drops every client callback so no further
     * broadcast reaches them, and removes the foreground notification before queuing the rest.
     */
    public final void closeResources() {
        MpAccLog.i(TAG, "closeResources");
        try {
            stopAcceleration();
            starting.set(false);
            CallbackBroadcaster.callbacks.clear();
            stopForeground(true);
            // Closing the tunnel or SOCKS proxy, releasing the plugins and then the core run on the
            // executor, in that order.
            executor.execute(() -> {
                if (socksEnabled) {
                    MpCoreController.closeSocks();
                } else {
                    MpCoreController.closeTun();
                }
                MpAccLog.i(TAG, "closeResources success");
                if (networkPlugins != null) {
                    for (MpNetworkPlugin plugin : networkPlugins) {
                        plugin.releaseNetwork();
                    }
                    networkPlugins.clear();
                }
                // Released last, after the tunnel or proxy is closed and the plugins have given
                // back their networks.
                MpCoreController.release();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes passed to CallbackBroadcaster.notifyEvent to tell clients about accelerating,
     * unbinding, disconnection or revocation.
     */
    public static class EventCode {
        public static int EVENT_ACCELERATING = 0;
        public static int EVENT_UNBOUND = 1;
        public static int EVENT_DISCONNECTED = 2;
        public static int EVENT_REVOKED = 3;
    }

    /**
     * Returned only to clients that bind with the custom action; the methods act on the enclosing
     * service through the service field.
     */
    public class ServiceBinder extends IAccService.AidlStub {
        public final MpAccVpnService service;

        public ServiceBinder() {
            service = MpAccVpnService.this;
        }

        @Override
        public void registerCallback(AccCallback callback) throws RemoteException {
            // The callback is passed to the broadcaster before the null check. Nothing is replayed
            // until a result exists; after that, the current success (with the core's config) or
            // the stored failure is sent again.
            CallbackBroadcaster.registerCallback(callback);
            MpAccLog.i(TAG, "registerCallback");
            if (callback == null) {
                return;
            }

            if (!isEstablished(service)) {
                return;
            }

            if (isAccelerating(service)) {
                MpAccLog.i(TAG, "[registerCallback]notifyOnAccSuccess");
                String configFromCore = MpCoreController.getConfig();

                CallbackBroadcaster.notifyAccSuccess(getAllowedApps(service), configFromCore);
                CallbackBroadcaster.notifyEvent(1, EventCode.EVENT_ACCELERATING, "");
            } else {
                CallbackBroadcaster.notifyAccFailed(getAllowedApps(service), getErrorCode(service), getStatusMessage(service));
            }
        }

        @Override
        public void unregisterCallback(AccCallback callback) throws RemoteException {
            CallbackBroadcaster.unregisterCallback(callback);
        }

        @Override
        public boolean updateUdpDirect(boolean enable, int streamNum) throws RemoteException {
            MpAccLog.i(TAG, "updateUDPDirect direct:" + enable + " links:" + streamNum);
            if (!enable) {
                // Turning direct UDP off updates the link count first and then tells the core;
                // turning it on leaves the link count as it was. The core's result is returned.
                getNetworkManager(service).setAccLinks(streamNum);
            }
            return MpCoreController.updateUdpDirect(enable);
        }

        @Override
        public boolean updateTcpDirect(boolean enable, int streamNum) throws RemoteException {
            MpAccLog.i(TAG, "updateTCPDirect direct:" + enable + " links:" + streamNum);
            if (!enable) {
                // Same order as the UDP case: the link count changes only when direct TCP is being
                // turned off.
                getNetworkManager(service).setAccLinks(streamNum);
            }
            return MpCoreController.updateTcpDirect(enable);
        }
    }

}
