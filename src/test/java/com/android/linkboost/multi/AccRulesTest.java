/*
 * Robolectric tests, run inside an SdkHost app, that set up the VPN through
 * MpAccVpnService.establishVpn, feed path statistics and status changes into MultiPathVpnClient's
 * callback, and drive CallbackManager.notifyAccFail and SummaryInfoController. setUp registers an
 * AccCallback that turns data, summary and failure callbacks into text lines in a blocking queue,
 * and the tests wait on that queue. The other results are read from the shadows: ShadowBrileRa
 * holds the profile and tun address the core received, and ShadowVpnServiceBuilder holds the last
 * builder's applications and routes. The client and several controllers come from getInstance and
 * static fields, so values that one test sets on them stay visible to the later calls in that
 * test.
 */
package com.android.linkboost.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Bundle;

import com.android.linkboost.example.SdkHost;
import com.android.linkboost.multi.acc.service.MpAccVpnService;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.stubs.ShadowBrileRa;
import com.android.linkboost.stubs.ShadowVpnServiceBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules that acceleration rests on: the VPN set-up, the client's statistics and the summary. */
@RunWith(RobolectricTestRunner.class)
public class AccRulesTest {
    /**
     * Filled from the callback threads and drained by next(), which waits at most 5 s for each
     * line.
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    SdkHost host;
    MultiPathVpnClient client;
    String app;

    @Before
    public void setUp() {
        host = new SdkHost();
        app = host.app.getPackageName();
        MpAccPreferences.init(host.app);
        client = MultiPathVpnClient.getInstance(host.app);
        // Each data line is "data" followed by ifName:type:rxBytes:lost for every path, e.g. "data
        // wlan0:1:1000:13.0"; paths with an empty name give " :-1:…".
        CallbackManager.addAccCallback(new AccCallback() {
            public void onAccDataUpdate(long rx, long tx, ArrayList<PathDetail> paths) {
                StringBuilder line = new StringBuilder("data");
                for (PathDetail path : paths) {
                    line.append(' ').append(path.getIfName()).append(':').append(path.getType()).append(':')
                            .append(path.getRxBytes()).append(':').append(path.getLost());
                }
                received.add(line.toString());
            }
            public void onSummaryInfoUpdate(String info) { received.add("summary " + info); }
            // Network state and success callbacks add nothing, so no test can wait on them.
            public void onNetworkStateChanged(int type, boolean up, String ip) { }
            public void onAccSuccess(ArrayList<String> apps, String ip, int port) { }
            public void onAccFail(ArrayList<String> apps, int code) { received.add("fail " + code); }
        });
    }

    String next() throws InterruptedException {
        // Fails the test when nothing arrives within 5 s instead of returning null, unlike the
        // poll calls that check for silence.
        String line = received.poll(5, TimeUnit.SECONDS);
        assertTrue("nothing received", line != null);
        return line;
    }

    /** The next two lines in the order of their text: the callbacks run on a pool. */
    List<String> nextTwo() throws InterruptedException {
        List<String> lines = new ArrayList<>(List.of(next(), next()));
        // After sorting, a "fail …" line always comes before a "summary …" line, so tests can
        // index the pair.
        Collections.sort(lines);
        return lines;
    }

    static JsonObject json(SummaryInfo info) {
        // Goes through Gson, so fields are read by their JSON names, e.g. "accFailDetails" or
        // "connectTime".
        return new Gson().toJsonTree(info).getAsJsonObject();
    }

    // --- MpAccVpnService.establishVpn, without registration (server mode 1) ---

    Intent intent(int accMode, ArrayList<String> whiteList) {
        return new Intent().putExtra("acc_node_ip", "127.0.0.1").putExtra("acc_node_port", 8443)
                .putExtra("acc_mode", accMode).putExtra("SERVER_MODE", 1)
                .putStringArrayListExtra("acc_white_list", whiteList);
    }

    MpAccVpnService establish(Intent intent) throws InterruptedException {
        // Clearing both shadow fields lets the wait loop below, and any assertNull afterwards,
        // tell this set-up's result apart from the previous one.
        ShadowBrileRa.profile = null;
        ShadowBrileRa.tunCidr = null;
        MpAccVpnService service = Robolectric.buildService(MpAccVpnService.class).create().get();
        service.establishVpn(intent);
        // Polls every 20 ms, at most 250 times (about 5 s), until the core has been given a tun
        // address or the service reports that it is ready.
        for (int i = 0; i < 250 && ShadowBrileRa.tunCidr == null && !service.accReady; i++) {
            Thread.sleep(20);
        }
        return service;
    }

    @Test
    public void whiteListWinsOverBlackListAndInvalidPackagesFail() throws Exception {
        // When the app is on both lists, only the allowed list is applied and the disallowed list
        // stays empty.
        establish(intent(1, new ArrayList<>(List.of(app)))
                .putStringArrayListExtra("acc_black_list", new ArrayList<>(List.of(app))));
        assertEquals(List.of(app), ShadowVpnServiceBuilder.last.allowedApplications);
        assertTrue(ShadowVpnServiceBuilder.last.disallowedApplications.isEmpty());

        establish(intent(1, new ArrayList<>()).putStringArrayListExtra("acc_black_list", new ArrayList<>(List.of(app))));
        assertEquals(List.of(app), ShadowVpnServiceBuilder.last.disallowedApplications);

        // An unknown package sets INVALID_PACKAGE_NAME on the service, and the profile stays null,
        // showing the core was never given one.
        MpAccVpnService invalid = establish(intent(1, new ArrayList<>(List.of("no.such.app"))));
        assertEquals(MpAccErrorCode.INVALID_PACKAGE_NAME.getValue(), invalid.errorCode);
        assertNull(ShadowBrileRa.profile);
    }

    @Test
    public void oneSetUpRunsAtATimeAndTheSystemCanRevoke() throws Exception {
        MpAccVpnService service = Robolectric.buildService(MpAccVpnService.class).create().get();
        Intent start = intent(1, new ArrayList<>(List.of(app))).putExtra("SERVER_MODE", 0);
        // Holding MpAccRegister's class lock keeps the first start (server mode 0) waiting in
        // registration, so the second onStartCommand arrives while it is still running; the
        // builder is still the same object afterwards, so the second start built nothing.
        synchronized (MpAccRegister.class) { // the first set-up waits in its registration
            service.onStartCommand(start, 0, 1);
            ShadowVpnServiceBuilder first = ShadowVpnServiceBuilder.last;
            service.onStartCommand(start, 0, 2);
            assertSame(first, ShadowVpnServiceBuilder.last);
        }
        // Once the lock is released, this waits up to 5 s for the first set-up to clear its
        // starting flag.
        for (int i = 0; i < 250 && service.starting.get(); i++) {
            Thread.sleep(20);
        }

        // Binding with VpnService.SERVICE_INTERFACE returns the binder that the system uses; the
        // test expects a LAST_CALL_TRANSACTION sent to it to mark the service revoked.
        IBinder system = service.onBind(new Intent(VpnService.SERVICE_INTERFACE));
        system.transact(IBinder.LAST_CALL_TRANSACTION, Parcel.obtain(), null, 0);
        assertTrue(service.revoked);
    }

    @Test
    public void routesFollowTheIpMode() throws Exception {
        HashMap<String, Integer> routes = new HashMap<>();
        routes.put("203.0.113.0", 24);
        MpAccRegister.detectIps.add("127.0.0.1");
        establish(intent(1, new ArrayList<>(List.of(app))).putExtra("route_ip_list", routes));
        assertEquals(List.of("203.0.113.0/24", "127.0.0.1/32"), ShadowVpnServiceBuilder.last.routes);

        establish(intent(1, new ArrayList<>(List.of(app))));
        assertEquals(List.of("0.0.0.0/0"), ShadowVpnServiceBuilder.last.routes);

        EncryptedFileUtil.writeFile(host.app, "IPLib.txt", "198.18.0.0/15\n192.0.2.0/24");
        establish(intent(1, new ArrayList<>(List.of(app))).putExtra("ip_mode", 1).putExtra("route_ip_list", routes));
        assertEquals(List.of("198.18.0.0/15", "192.0.2.0/24", "203.0.113.0/24"), ShadowVpnServiceBuilder.last.routes);
    }

    @Test
    public void accModeBecomesTheProfileMode() throws Exception {
        // Each pair is {acc_mode, expected profile mode}: 2 gives 6, 1 gives 10, 3 gives 8 and 0
        // gives 0.
        int[][] modes = {{2, 6}, {1, 10}, {3, 8}, {0, 0}};
        for (int[] mode : modes) {
            establish(intent(mode[0], new ArrayList<>(List.of(app))));
            assertEquals(mode[1], ShadowBrileRa.profile.getMode());
        }
    }

    @Test
    public void priorityAndConfigBundleAreSplitBetweenProfileAndExtendConfig() throws Exception {
        HashMap<Integer, Integer> priority = new HashMap<>();
        priority.put(1, 2);
        Bundle bundle = new Bundle();
        bundle.putString("server_domain", "acc.example");
        bundle.putString("key_id", "k1");
        bundle.putInt("mtu", 1400);
        establish(intent(1, new ArrayList<>(List.of(app))).putExtra("Priority", priority)
                .putExtra("config_bundle", bundle));
        // The Priority entry 1 → 2 becomes {"1":{"Priority":2}}; server_domain and key_id become
        // profile fields, and only mtu is left for the debug profile's extend config.
        assertEquals("{\"1\":{\"Priority\":2}}", ShadowBrileRa.profile.getAggregatedIfaces());
        assertEquals("acc.example", ShadowBrileRa.profile.getServerName());
        assertEquals("k1", ShadowBrileRa.profile.getKeyID());
        assertEquals("{\"mtu\":1400}", ShadowBrileRa.debugProfile.getExtendConfig());
    }

    // --- MultiPathVpnClient ---

    static PathDetail path(int type, long rx, long tx, long packets, int rtt) {
        // Sets only type, rx, tx, tx packets and RTT, so every other field starts at its default.
        PathDetail path = new PathDetail();
        path.setType(type);
        path.setRxBytes(rx);
        path.setTxBytes(tx);
        path.setTxPackets(packets);
        path.setRTT(rtt);
        return path;
    }

    @Test
    public void pathDetailsAccumulatePeaksTotalsAndRtt() throws Exception {
        client.accConfig = new AccConfig().setAccMode(1).setPingInterval(5);
        List<PathDetail> first = new ArrayList<>(List.of(path(1, 1000, 500, 10, 20), path(0, 2000, 100, 30, 40)));
        // The callback appends an aggregate entry to the list it receives, which is why index 2
        // exists after two paths were passed in.
        client.callback.onPathDetailsUpdated(0, 0, first);
        assertEquals(35, first.get(2).getRTT()); // (20*10 + 40*30) / 40, weighted in mode 1
        List<PathDetail> second = new ArrayList<>(List.of(path(1, 3000, 200, 10, 50)));
        client.callback.onPathDetailsUpdated(0, 0, second);
        PathDetail wifi = second.get(0);
        // Peaks are maxima over the updates: rx 1000 then 3000 gives 3000, and tx 500 then 200
        // gives 500. The expected totals equal the second sample times the ping interval 5: 3000×5
        // = 15000 and 200×5 = 1000.
        assertEquals(3000, wifi.getPeakRxBytes());
        assertEquals(500, wifi.getPeakTxBytes());
        assertEquals(15000, wifi.getTotalRxBytes());
        assertEquals(1000, wifi.getTotalTxBytes());
        assertEquals(3000, client.statsRecorder.getSummaryInfo().getMaxRx());

        client.accConfig.setAccMode(2);
        // Outside mode 1 the aggregate takes the lower of 60 and 25 instead of weighting by
        // packets.
        List<PathDetail> third = new ArrayList<>(List.of(path(1, 1, 1, 1, 60), path(0, 1, 1, 1, 25)));
        client.callback.onPathDetailsUpdated(0, 0, third);
        assertEquals(25, third.get(2).getRTT()); // the minimum outside mode 1
    }

    @Test
    public void probeResultsTimeAndReportTheSummary() throws Exception {
        // Status 1 followed by 0 with reason 1 completes a session, and the summary reports
        // endReason 1 and isAccSuccess true.
        client.callback.onVpnStatusChanged(1, 0, "");
        client.callback.onVpnStatusChanged(0, 1, "");
        String summary = next();
        assertTrue(summary, summary.contains("\"endReason\":1") && summary.contains("\"isAccSuccess\":true"));
        client.callback.onVpnStatusChanged(0, 1, "");
        client.callback.onVpnStatusChanged(1, 0, "");
        client.callback.onVpnStatusChanged(0, 5, "broken");
        // A stop, then a start, then an abnormal stop with reason 5 send no summary within 300 ms;
        // the detail text is only kept in the recorder.
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        // The separator in the expected text is a full-width colon, and it has to match exactly.
        assertEquals("vpn service disconnected abnormally：broken",
                json(client.statsRecorder.getSummaryInfo()).get("accFailDetails").getAsString());
    }

    @Test
    public void keepAlivePathSwitchTimesTheUdpSession() throws Exception {
        List<String> switches = new ArrayList<>();
        // The stub is used directly, with no Proxy, and records each UDP switch as "bypass/links".
        client.vpnServiceInterface = new VpnServiceInterface.Stub() {
            public void registerCallback(AccVpnServiceCallback callback) { }
            public void unregisterCallback(AccVpnServiceCallback callback) { }
            public boolean updateUDPDirect(boolean bypass, int links) { switches.add(bypass + "/" + links); return true; }
            public boolean updateTCPDirect(boolean bypass, int links) { return false; }
        };
        // With keep-alive set, applyPathSwitch(false, …) starts a session (status 1, start time
        // set) and applyPathSwitch(true, …) ends it, reports a summary that has connectTime, and
        // returns status to 0.
        client.vpnKeepAlive = true;
        assertTrue(client.applyPathSwitch(false, 3));
        assertEquals(1, client.getCurrentStatus());
        assertTrue(client.statsRecorder.getSummaryInfo().getStartTime() > 0);
        assertTrue(client.applyPathSwitch(true, 3));
        assertTrue(next().contains("\"connectTime\""));
        assertEquals(0, client.getCurrentStatus());
        assertEquals(List.of("false/3", "true/3"), switches);
    }

    @Test
    public void aBindAfterStopIsCancelled() throws Exception {
        // Connects the service's binder while the client has no start in progress; the
        // cancellation comes with a summary, and after sorting the "fail" line is the first of the
        // two.
        client.serviceConnection.onServiceConnected(null, Robolectric.buildService(MpAccVpnService.class).get().binder);
        assertEquals("fail " + MpAccErrorCode.ACC_HAS_CANCELLED.getValue(), nextTwo().get(0));
    }

    // --- CallbackManager.notifyAccFail and SummaryInfoController ---

    @Test
    public void accFailReportsOnlyWithoutASessionOrOnDisconnect() throws Exception {
        // With no session, -9 produces both a fail line and a summary with isAccSuccess false and
        // accFailReason -9.
        CallbackManager.notifyAccFail(new ArrayList<>(), -9, "rtt");
        List<String> lines = nextTwo();
        assertEquals("fail -9", lines.get(0));
        String summary = lines.get(1);
        assertTrue(summary, summary.contains("\"isAccSuccess\":false") && summary.contains("\"accFailReason\":-9"));

        SummaryInfo info = client.statsRecorder.getSummaryInfo();
        // A connect id and a start time 1 s in the past make a session, so the same failure now
        // produces only the fail line, and connectTime is at least 1000.
        info.setConnectId("c1");
        info.setStartTime(System.currentTimeMillis() - 1000);
        CallbackManager.notifyAccFail(new ArrayList<>(), -9, "rtt");
        assertEquals("fail -9", next());
        assertNull(received.poll(300, TimeUnit.MILLISECONDS));
        assertTrue(json(info).get("connectTime").getAsLong() >= 1000);

        // VPN_SERVICE_DISCONNECTED reports the summary even during a session, and it carries
        // connectId "c1".
        CallbackManager.notifyAccFail(new ArrayList<>(), MpAccErrorCode.VPN_SERVICE_DISCONNECTED.getValue(), "");
        assertTrue(nextTwo().get(1).contains("\"connectId\":\"c1\""));
    }

    @Test
    public void reportSummaryKeepsTheLatestEventsForTheUploadOnly() throws Exception {
        SummaryInfoController controller = client.statsRecorder;
        // After 150 events, 101 remain, the first of them event 49, so events 49 to 149 are the
        // ones kept.
        for (int i = 0; i < 150; i++) {
            controller.recordEvent(i, "e" + i);
        }
        assertEquals(101, controller.eventInfos.size());
        assertEquals(49, controller.eventInfos.get(0).event);
        // In server mode 0 the upload goes out as a started ReportService carrying "summary_info";
        // the app's copy has no EventInfo, the upload has event 149, and the event list is empty
        // afterwards.
        MpAccRegister.serverMode = 0;
        controller.reportSummary();
        assertFalse(next().contains("EventInfo"));
        String upload = shadowOf(host.app).getNextStartedService().getStringExtra("summary_info");
        assertTrue(upload.contains("\"event\":149"));
        assertTrue(controller.eventInfos.isEmpty());
    }

    // --- DataProcessor ---

    @Test
    public void statSamplesBecomePerIntervalPathDetails() throws Exception {
        BasicNetworkCallback wifi = MultipathNetworkManager.getInstance(host.app).getOrCreateNetwork(1);
        wifi.setIp("192.0.2.10");
        wifi.setIfName("wlan0");
        NetworkMonitor.getInstance(host.app);
        client.accConfig = new AccConfig().setAccMode(2);
        CallbackBroadcaster.registerListener(client.callback);
        // With interval 5, path 1 gives 5000/5 = 1000 and its Lost 0.126 shows as 13.0; path 4,
        // whose IP is unknown, gives 50/5 = 10 with an empty name and type -1. Paths 2 (PathID 0)
        // and 3 (State -2) are not in the line, and a tun entry of type 2 with 0 bytes is
        // appended.
        new DataProcessor().processData("{\"PathSamples\":{"
                + "\"1\":{\"PathID\":1,\"RxBytes\":5000,\"Lost\":0.126,\"Src\":{\"IP\":\"192.0.2.10\"}},"
                + "\"2\":{\"PathID\":0,\"RxBytes\":1},"
                + "\"3\":{\"PathID\":3,\"State\":-2,\"RxBytes\":1},"
                + "\"4\":{\"PathID\":4,\"RxBytes\":50,\"Src\":{\"IP\":\"192.0.2.99\"}}}}", 5);
        assertEquals("data wlan0:1:1000:13.0 :-1:10:0.0 tun:2:0:0.0", next());
    }
}
