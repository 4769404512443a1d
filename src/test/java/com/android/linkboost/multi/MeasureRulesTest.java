/*
 * Robolectric tests, run inside an SdkHost app, for the measuring side. setUp connects the measure
 * client's callback to MpAccServiceConnector and MetricListenerDispatcher and registers a
 * MeasureRecorder, so core events and binder callbacks come back as lines in a blocking queue. The
 * tests send messages to GlobalFlags, deliver core events through ShadowBrileRa, set link masks on
 * MetricManager and network flags on MultipathNetworkManager, and check NetworkMonitor, the
 * measure client's disconnect handling, the log level and both Binder interfaces through Proxy
 * objects. Results are read either from that queue or from the objects' own fields.
 */
package com.android.linkboost.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.linkboost.example.SdkHost;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.stubs.ShadowBrileRa;

import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules that measurement rests on: tracker choice, core events, links and the binders. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    SdkHost host;
    MeasureClient measureClient;

    @Before
    public void setUp() {
        host = new SdkHost();
        MpAccPreferences.init(host.app);
        SummaryInfoController.getInstance(host.app);
        measureClient = MeasureClient.getInstance(host.app);
        MpAccServiceConnector.getInstance().setService(measureClient.callback);
        MetricListenerDispatcher.addCallback(measureClient.callback);
        CallbackManager.addMeasureCallback(new MeasureRecorder(received));
    }

    String next() throws InterruptedException {
        // Returns null after 3 s instead of failing; a missing line then fails the assertEquals
        // against the expected string.
        return received.poll(3, TimeUnit.SECONDS);
    }

    @Test
    public void networkActionsChooseTheTracker() throws Exception {
        MetricManager.getInstance().setLinks(3);
        GlobalFlags flags = new GlobalFlags(host.app);
        flags.config = new MeasureConfig();
        // While measuring, message 1 selects a running MobileTracker, message 3 a WifiTracker and
        // message 4 an AccTracker. Once measuring stops, message 1 leaves the AccTracker in place,
        // and message 2 stops it and reports "noPolicy 2".
        GlobalFlags.measuring = true;
        flags.handleMessage(flags.obtainMessage(1));
        assertTrue(flags.networkStrategy.getActiveTracker() instanceof MobileTracker);
        assertTrue(flags.networkStrategy.getActiveTracker().isRunning());
        flags.handleMessage(flags.obtainMessage(3));
        assertTrue(flags.networkStrategy.getActiveTracker() instanceof WifiTracker);
        flags.handleMessage(flags.obtainMessage(4));
        assertTrue(flags.networkStrategy.getActiveTracker() instanceof AccTracker);
        GlobalFlags.measuring = false;
        flags.handleMessage(flags.obtainMessage(1));
        assertTrue(flags.networkStrategy.getActiveTracker() instanceof AccTracker);
        flags.handleMessage(flags.obtainMessage(2));
        assertFalse(flags.networkStrategy.getActiveTracker().isRunning());
        assertEquals("noPolicy 2", next());

        // With VPN status 1, a multipath network queues message 4 and a mobile-only network queues
        // message 6; with status 0 a multipath network queues message 3 and not 4.
        MultiPathVpnClient.vpnStatus = 1;
        flags.trackerListener.onMpNetworkAvailable();
        assertTrue(flags.hasMessages(4));
        flags.trackerListener.onMobileNetworkAvailable();
        assertTrue(flags.hasMessages(6));
        MultiPathVpnClient.vpnStatus = 0;
        flags.trackerListener.onMpNetworkAvailable();
        assertTrue(flags.hasMessages(3));
        assertFalse(flags.hasMessages(4));
    }

    @Test
    public void coreEventsBecomeMeasureCallbacks() throws Exception {
        GlobalFlags.AccEventReceiver receiver = new GlobalFlags.AccEventReceiver();
        // The receiver becomes the core's notify target, so each deliver call below reaches it.
        ShadowBrileRa.notifyService = receiver;
        // Only a master mobile interface gives "startQos 3"; adding a master wifi interface beside
        // it gives "startMpAcc 4".
        ShadowBrileRa.deliverEnableAcc(3, "{\"rmnet0\":{\"NetworkType\":0,\"IsMaster\":true}}");
        assertEquals("startQos 3", next());
        ShadowBrileRa.deliverEnableAcc(4, "{\"rmnet0\":{\"NetworkType\":0,\"IsMaster\":false},"
                + "\"wlan0\":{\"NetworkType\":1,\"IsMaster\":true}}");
        assertEquals("startMpAcc 4", next());
        // The last argument picks the callback: true reports "exception -9", false reports
        // "stopMpAcc -6".
        ShadowBrileRa.deliverDisableAcc(-9, "rtt", true);
        assertEquals("exception -9", next());
        ShadowBrileRa.deliverDisableAcc(-6, "loss", false);
        assertEquals("stopMpAcc -6", next());
        // The type string "3" is used as given, and the non-numeric "fast" becomes 2.
        ShadowBrileRa.deliverBestProbeAddr("192.0.2.5:9000", "3");
        assertEquals("detect 3 192.0.2.5 9000", next());
        ShadowBrileRa.deliverBestProbeAddr("192.0.2.5:9000", "fast");
        assertEquals("detect 2 192.0.2.5 9000", next());
        // Neither an address without a port nor status -2 adds a line: the next line received is
        // the one for status -1.
        ShadowBrileRa.deliverBestProbeAddr("192.0.2.5", "3");
        ShadowBrileRa.deliverStatus(-2, "ignored");
        ShadowBrileRa.deliverStatus(-1, "lost");
        assertEquals("noPolicy -1", next());
    }

    @Test
    public void linkMaskPreparesTheTrackers() {
        MetricManager metrics = new MetricManager();
        // Mask 3 prepares trackers 0 and 1 with type 1 active; mask 1 prepares only tracker 0,
        // makes it active and marks its state as master.
        metrics.setLinks(3);
        assertEquals(Set.of(0, 1), metrics.getTrackers().keySet());
        assertEquals(1, metrics.activeLinkType);
        metrics = new MetricManager();
        metrics.setLinks(1);
        assertEquals(Set.of(0), metrics.getTrackers().keySet());
        assertEquals(0, metrics.activeLinkType);
        assertTrue(((DelegatingListener) metrics.getTracker(0)).state.isMaster());
    }

    @Test
    public void linkFlagsRequestTheirNetworks() {
        MultipathNetworkManager networks = new MultipathNetworkManager(host.app);
        NetworkManager.NetworkListener listener = new NetworkManager.NetworkListener() {
            public void onStatusChanged(boolean isAvailable) { }
            public void onReady() { }
        };
        networks.setListener(listener);
        // Flags 2 request only network type 1; flags 15 request types 0, 1, 4 and 9, each with its
        // own tracker class.
        networks.requestByFlags(2);
        assertEquals(Set.of(1), networks.networks.keySet());
        networks.requestByFlags(15);
        assertEquals(Set.of(0, 1, 4, 9), networks.networks.keySet());
        assertTrue(networks.getNetwork(0) instanceof MobileNetwork);
        assertTrue(networks.getNetwork(1) instanceof WifiNetworkCallback);
        assertTrue(networks.getNetwork(4) instanceof DangleNetworkTracker);
        assertTrue(networks.getNetwork(9) instanceof EthNetworkTracker);
        // Every network holds the listener that was set before the requests.
        for (BasicNetworkCallback network : networks.getAllNetworks()) {
            assertSame(listener, network.listener);
        }
        networks.releaseAll();
        // After releaseAll, no network callback is left registered with the ConnectivityManager
        // shadow.
        assertTrue(shadowOf(host.app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());

        // The core asks to bind a socket to a type the monitor has no tracker for.
        NetworkMonitor.getInstance(host.app);
        MultipathNativeInterface.setAndroidNetwork(1);
        // bindSocket returns false for type 3, which has no tracker.
        assertFalse(ShadowBrileRa.bindSocket(3, 7));
    }

    @Test
    public void checkNetworkTellsWhichLinksAreThere() {
        NetworkMonitor monitor = NetworkMonitor.getInstance(host.app);
        List<String> states = new ArrayList<>();
        monitor.addListener(new NetworkMonitor.StateListener() {
            public void onMpNetworkAvailable() { states.add("both"); }
            public void onMobileNetworkAvailable() { states.add("mobile only"); }
            public void onWifiNetworkAvailable() { states.add("wifi only"); }
            public void onNetworkUnavailable() { states.add("none"); }
        });
        BasicNetworkCallback wifi = MultipathNetworkManager.getInstance(host.app).getOrCreateNetwork(1);
        // Runs the four cases (mobile, wifi): both, mobile only, wifi only and neither, in that
        // order.
        for (boolean mobile : new boolean[] {true, false}) {
            for (boolean withWifi : new boolean[] {true, false}) {
                monitor.mobileDataConnected = mobile;
                wifi.setNetwork(withWifi ? ShadowNetwork.newInstance(7) : null);
                monitor.checkNetwork();
            }
        }
        // With the multipath start flag set, checkNetwork adds no state, so the list still has
        // only the four lines above.
        monitor.isStartMpAcc = true;
        monitor.checkNetwork();
        assertEquals(List.of("both", "mobile only", "wifi only", "none"), states);

        // A second start keeps one phone state listener, which the stop removes.
        ShadowTelephonyManager telephony = shadowOf(host.app.getSystemService(TelephonyManager.class));
        monitor.startNetworkListener(false);
        PhoneStateListener listening = telephony.getListener();
        monitor.startNetworkListener(false);
        monitor.stopNetworkListener();
        assertSame(listening, telephony.getListener());
    }

    @Test
    public void aDeadMeasureServiceIsReported() throws Exception {
        measureClient.measuring = true;
        // Every call through this binder throws DeadObjectException, standing in for a dead
        // service process.
        measureClient.remoteService = new MetricServiceInterface.MetricServiceStub.Proxy(new Binder() {
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new DeadObjectException();
            }
        });
        // A disconnect while measuring reports "noPolicy 5" and clears remoteService.
        measureClient.connection.onServiceDisconnected(null);
        assertEquals("noPolicy 5", next());
        assertNull(measureClient.remoteService);
    }

    @Test
    public void logLevelStaysWithinItsBounds() {
        // 9 and -1 both end at 4, while 0 and 6 are kept as given.
        MpAccLog.setLogLevel(9);
        assertEquals(4, MpAccLog.logLevel);
        MpAccLog.setLogLevel(0);
        assertEquals(0, MpAccLog.logLevel);
        MpAccLog.setLogLevel(-1);
        assertEquals(4, MpAccLog.logLevel);
        MpAccLog.setLogLevel(6);
        assertEquals(6, MpAccLog.logLevel);
    }

    @Test
    public void binderInterfacesWorkAcrossAProxy() throws Exception {
        List<Object> calls = new ArrayList<>();
        // Wrapping a local Stub in a Proxy sends every call through transact and onTransact, so
        // the parcel layout is tested in both directions within one process.
        VpnServiceInterface vpn = new VpnServiceInterface.Stub.Proxy(new VpnServiceInterface.Stub() {
            public void registerCallback(AccVpnServiceCallback callback) { calls.add(callback); }
            public void unregisterCallback(AccVpnServiceCallback callback) { calls.add(callback); }
            public boolean updateUDPDirect(boolean bypass, int links) { calls.add("udp " + bypass + " " + links); return bypass; }
            public boolean updateTCPDirect(boolean bypass, int links) { calls.add("tcp " + bypass + " " + links); return !bypass; }
        });
        MultiPathVpnClient client = MultiPathVpnClient.getInstance(host.app);
        vpn.registerCallback(client.callback);
        vpn.unregisterCallback(null);
        // The UDP stub returns bypass and the TCP stub returns !bypass, so both calls expect true.
        assertTrue(vpn.updateUDPDirect(true, 3));
        assertTrue(vpn.updateTCPDirect(false, 2));
        // The registered callback comes back as the very same object, because a binder in the same
        // process resolves to its local object; the null passed to unregister arrives as null.
        assertSame(client.callback, calls.get(0));
        assertNull(calls.get(1));
        assertEquals(List.of("udp true 3", "tcp false 2"), calls.subList(2, 4));

        calls.clear();
        MetricServiceInterface metric = new MetricServiceInterface.MetricServiceStub.Proxy(
                new MetricServiceInterface.MetricServiceStub() {
                    public void registerCallback(IMetricServiceCallback callback) { calls.add(callback); }
                    public void unregisterCallback(IMetricServiceCallback callback) { calls.add(callback); }
                    public void setVpnStatus(int status) { calls.add("mp " + status); }
                    public void setUdpAccStatus(int status) { calls.add("qos " + status); }
                    public void requestNetwork() { calls.add("request"); }
                    public void releaseNetwork() { calls.add("release"); }
                    public void setDetectIp(String ip) { calls.add("detect " + ip); }
                    public void addExtraMetric(int id, String url, boolean update) { calls.add("update " + id + " " + url + " " + update); }
                    public void deleteExtraMetric(int id) { calls.add("policy " + id); }
                    public String getMetricSummary(int id) { return "info " + id; }
                });
        metric.registerCallback(measureClient.callback);
        metric.setVpnStatus(1);
        metric.setUdpAccStatus(0);
        metric.requestNetwork();
        metric.releaseNetwork();
        metric.setDetectIp("192.0.2.7:1");
        metric.addExtraMetric(1, "192.0.2.10", true);
        metric.deleteExtraMetric(4);
        // getMetricSummary is the only call here that returns a value, and it comes back through
        // the reply parcel as "info 5".
        assertEquals("info 5", metric.getMetricSummary(5));
        assertSame(measureClient.callback, calls.get(0));
        assertEquals(List.of("mp 1", "qos 0", "request", "release", "detect 192.0.2.7:1",
                "update 1 192.0.2.10 true", "policy 4"), calls.subList(1, calls.size()));

        // The callback Proxy wraps the measure client's own binder, so onRttChanged reaches the
        // MeasureRecorder as "rtt 1 42".
        IMetricServiceCallback callback = new IMetricServiceCallback.Stub.Proxy(measureClient.callback.asBinder());
        callback.onRttChanged(1, 42);
        assertEquals("rtt 1 42", next());
    }
}
