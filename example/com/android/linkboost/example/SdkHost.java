package com.android.linkboost.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.BasicNetworkCallback;
import com.android.linkboost.multi.CallbackBroadcaster;
import com.android.linkboost.multi.CallbackManager;
import com.android.linkboost.multi.GlobalFlags;
import com.android.linkboost.multi.MeasureClient;
import com.android.linkboost.multi.MetricClient;
import com.android.linkboost.multi.MetricListenerDispatcher;
import com.android.linkboost.multi.MetricManager;
import com.android.linkboost.multi.MpAccClient;
import com.android.linkboost.multi.MpAccServiceConnector;
import com.android.linkboost.multi.MultiPathVpnClient;
import com.android.linkboost.multi.MultipathNetworkManager;
import com.android.linkboost.multi.NetworkMonitor;
import com.android.linkboost.multi.SummaryInfoController;
import com.android.linkboost.multi.acc.service.MpAccVpnService;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.metric.core.MeasureService;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.multi.report.ReportService;
import com.android.linkboost.stubs.AndroidKeyStoreStandIn;
import com.android.linkboost.stubs.ShadowBrileRa;
import com.android.linkboost.stubs.ShadowVpnServiceBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric does not do by itself: it runs the SDK's services when the SDK
 * starts, binds, unbinds or stops them, brings networks up and down through the callbacks the SDK
 * registered, and sets the telephony state. On a device each service runs in a process of its
 * own; Robolectric runs them all in one, so the host also keeps the SDK's per-process state apart.
 */
public class SdkHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowConnectivityManager connectivity =
            shadowOf(app.getSystemService(ConnectivityManager.class));
    /**
     * One controller per service type. A stopped service's controller is replaced by a new one in
     * pump.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The intent each service was last started with. It is used to skip Robolectric's bind entries
     * and is passed to onUnbind.
     */
    private final Map<Class<?>, Intent> startIntents = new HashMap<>();
    /**
     * Connections whose unbind has already reached onUnbind. Robolectric keeps listing them, so
     * this stops a repeat.
     */
    private final Set<ServiceConnection> unbindsDelivered = new HashSet<>();
    /**
     * Shared by all services and never reset, so each onStartCommand gets a higher startId than
     * the last.
     */
    private int startId;
    /**
     * The first network brought up gets id 101.
     */
    private int netId = 100;

    public SdkHost() {
        // Must run before prepare builds the services, so they do not pick up singletons left by
        // an earlier run in this JVM.
        resetProcessState();
        AndroidKeyStoreStandIn.install();
        // As on a device, the app's own unbind does not call its onServiceDisconnected.
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setDataEnabled(true);
        // Lookups by the default data subscription get this same manager, with the SIM and data
        // state set above.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(
                SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        prepare(MpAccVpnService.class);
        prepare(MeasureService.class);
    }

    /**
     * Builds the service and hands its own binder to the next bind of it. Each service's onCreate
     * points the log callback of its own process at its clients; here that process is the app's,
     * so the app's callback is put back.
     */
    private void prepare(Class<? extends Service> type) {
        Object appLog = ReflectionHelpers.getStaticField(MpAccLog.class, "logInfoCallback");
        ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
        ReflectionHelpers.setStaticField(MpAccLog.class, "logInfoCallback", appLog);
        services.put(type, controller);
        // The action must match the one the SDK binds with, or Robolectric will not hand over this
        // service's binder.
        Intent bind = new Intent(app, type).setAction(
                type == MpAccVpnService.class ? "com.android.mpaccvpn" : "com.android.network.measure");
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                controller.get().onBind(bind));
    }

    /** Delivers what the SDK asked of the services, then runs the main looper. */
    public void pump() {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            Class<?> type = classOf(intent);
            // Compared by identity: only the stored start intent object is skipped. An equal,
            // newly started intent is still delivered.
            if (intent == startIntents.get(type)) {
                continue; // Robolectric lists a bind with the intent the SDK started the service with
            }
            if (type == ReportService.class) {
                // A new ReportService is built for every start and never kept, so it is not
                // unbound or destroyed here.
                Robolectric.buildService(ReportService.class, intent).create().startCommand(0, ++startId);
            } else {
                startIntents.put(type, intent);
                services.get(type).get().onStartCommand(intent, 0, ++startId);
            }
        }
        var unbound = shadowApp.getUnboundServiceConnections();
        unbindsDelivered.retainAll(unbound); // a rebind takes the connection off Robolectric's list
        for (ServiceConnection connection : unbound) {
            // add is false for a connection already delivered, so each unbind reaches onUnbind
            // once until a rebind drops it from the list.
            if (unbindsDelivered.add(connection)) {
                // Any connection that is not the VPN connection is taken to be the measure
                // service's.
                Class<?> type = connection instanceof MultiPathVpnClient.VpnServiceConnection
                        ? MpAccVpnService.class : MeasureService.class;
                // The intent is null if the service was bound but never started.
                services.get(type).get().onUnbind(startIntents.get(type));
            }
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            Class<? extends Service> type = classOf(intent);
            // Stops of services not kept in the map, such as ReportService, are ignored.
            if (services.containsKey(type)) {
                services.get(type).destroy();
                // A new instance serves the next bind, as a restarted service would.
                prepare(type);
            }
        }
        // Advances the paused main looper by 50 ms, running tasks posted or due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> classOf(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the host until the app receives something, for at most ten seconds. */
    public <T> T await(BlockingQueue<T> received) throws InterruptedException {
        // The deadline is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            pump();
            // The 20 ms poll lets SDK threads add to the queue between pumps.
            T item = received.poll(20, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("nothing received in time");
    }

    /** Runs the host until the condition holds, for at most ten seconds. */
    public void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so one that already holds returns without pumping.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            run(50);
        }
    }

    /** Runs the host for a while, e.g. for work that the app is not told of. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops early. Callers carry on without being
                // told.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Brings a Wi-Fi or cellular network up with one IPv4 address. */
    public Network bringUp(int transport, String ip) throws Exception {
        Network network = ShadowNetwork.newInstance(++netId);
        LinkProperties properties = new LinkProperties();
        // Any transport other than Wi-Fi is named rmnet0.
        properties.setInterfaceName(transport == NetworkCapabilities.TRANSPORT_WIFI ? "wlan0" : "rmnet0");
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName(ip), 24));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        int type = transport == NetworkCapabilities.TRANSPORT_WIFI
                ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        connectivity.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        connectivity.setNetworkCapabilities(network, capabilities);
        connectivity.setLinkProperties(network, properties);
        // Order as for a new network: available, then capabilities, then link properties.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            if (wants(callback, transport)) {
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, capabilities);
                callback.onLinkPropertiesChanged(network, properties);
            }
        }
        return network;
    }

    public void bringDown(int transport, Network network) {
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            if (wants(callback, transport)) {
                callback.onLost(network);
            }
        }
        // Callbacks hear onLost while the network is still registered. It is removed only after.
        connectivity.removeNetwork(network);
    }

    /** The SDK asks for each link with a callback that carries the link's transport type. */
    private static boolean wants(ConnectivityManager.NetworkCallback callback, int transport) {
        // Callbacks of other classes never receive these events.
        return callback instanceof BasicNetworkCallback
                && ((BasicNetworkCallback) callback).getNetworkType() == transport;
    }

    /**
     * A new run starts as a new process would: the core's state and the SDK's singletons and
     * static settings of an earlier run in this JVM are dropped.
     */
    private static void resetProcessState() {
        ShadowBrileRa.reset();
        ShadowVpnServiceBuilder.last = null;
        for (Class<?> type : new Class<?>[] {MultiPathVpnClient.class, MeasureClient.class,
                SummaryInfoController.class, NetworkMonitor.class, MultipathNetworkManager.class,
                MetricManager.class, MpAccServiceConnector.class}) {
            // The field name differs by class: NetworkMonitor and MultiPathVpnClient use
            // sInstance, the others use instance.
            ReflectionHelpers.setStaticField(type, type == NetworkMonitor.class || type == MultiPathVpnClient.class
                    ? "sInstance" : "instance", null);
        }
        ReflectionHelpers.setStaticField(MpAccClient.class, "mpAccClient", null);
        ReflectionHelpers.setStaticField(MetricClient.class, "mMetricClient", null);
        ReflectionHelpers.setStaticField(AccPluginManager.class, "mpAccPluginManager", null);
        ReflectionHelpers.setStaticField(MpAccLog.class, "logInfoCallback", null);
        MpAccLog.logEnable = true;
        MpAccLog.logLevel = 4;
        CallbackManager.accCallbacks.clear();
        CallbackManager.measureCallbacks.clear();
        CallbackBroadcaster.clearListeners();
        MetricListenerDispatcher.clearListeners();
        NetworkMonitor.callbacks.clear();
        MultiPathVpnClient.vpnStatus = 0;
        GlobalFlags.measuring = false;
        MpAccRegister.env = 0;
        // The static settings are put back to the values a new run starts from.
        MpAccRegister.serverMode = 1;
        MpAccRegister.dataKey = "";
        MpAccRegister.uuid = "";
        MpAccRegister.publicIp = "";
        MpAccRegister.port = -1;
        MpAccRegister.socksPort = -1;
        MpAccRegister.token = "";
        MpAccRegister.timeout = 10L;
        MpAccRegister.ipMap.clear();
        MpAccRegister.detectIps.clear();
    }
}
