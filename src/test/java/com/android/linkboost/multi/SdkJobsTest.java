/*
 * Runs each SDK job end to end through the app-facing clients, with ShadowBrileRa in place of the
 * core. Tests push core events through its deliver methods and read back from its static fields
 * what the SDK handed it. The callbacks turn every event into a text line in received, and await
 * takes lines until one has the wanted prefix, so checks compare plain strings. setUp registers
 * both callbacks on the shared MpAccClient, and tearDown stops both jobs after every test.
 */
package com.android.linkboost.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.NetworkCapabilities;

import com.android.linkboost.example.SdkHost;
import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.stubs.ShadowBrileRa;
import com.android.linkboost.stubs.ShadowVpnServiceBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/** One short test a job, through MpAccClient and MetricClient as an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    /**
     * Thread-safe, so callbacks can add lines from any thread while the test takes them.
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    SdkHost host;
    MpAccClient client;

    final AccCallback accCallback = new AccCallback() {
        // One line per update, for example data 900/300 wlan0:1:400:30, with each path written as
        // ifName:type:rxBytes:RTT after the totals.
        public void onAccDataUpdate(long rx, long tx, ArrayList<PathDetail> paths) {
            StringBuilder line = new StringBuilder("data " + rx + "/" + tx);
            for (PathDetail path : paths) {
                line.append(' ').append(path.getIfName()).append(':').append(path.getType())
                        .append(':').append(path.getRxBytes()).append(':').append(path.getRTT());
            }
            received.add(line.toString());
        }
        public void onSummaryInfoUpdate(String info) { received.add("summary " + info); }
        public void onNetworkStateChanged(int type, boolean up, String ip) { received.add("network " + type + " " + up + " " + ip); }
        public void onAccSuccess(ArrayList<String> apps, String ip, int port) { received.add("success " + apps + " " + ip + ":" + port); }
        public void onAccFail(ArrayList<String> apps, int code) { received.add("fail " + code); }
    };

    final MeasureCallback measureCallback = new MeasureRecorder(received);

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        client = MpAccClient.getInstance(host.app);
        client.registerAccCallback(accCallback);
        client.registerMeasureCallback(measureCallback);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that started only one job or none, then lets the
        // host run 200 more.
        client.stopMeasure();
        client.stopAcc();
        host.run(200);
    }

    /**
     * Lines with other prefixes are taken and dropped, so no later await sees them.
     */
    String await(String prefix) throws InterruptedException {
        String line;
        do {
            line = host.await(received);
        } while (!line.startsWith(prefix));
        return line;
    }

    /**
     * Accelerates only the test app's own package.
     */
    AccConfig appConfig() {
        return new AccConfig().setWhiteList(new ArrayList<>(List.of(host.app.getPackageName())), 0)
                .setRoute("203.0.113.0", 24);
    }

    void activateAndStart(AccConfig config) throws Exception {
        MpAccClient.setDataKey("channel", "key");
        client.activateDevice("SN-1", "vendor");
        client.startAcc(config);
    }

    @Test
    public void activateDeviceTakesTheCoreKeyAndCachesItForTheSameDevice() {
        // The core's key has 32 characters and is cached in preferences; with the static key
        // cleared, the same serial number gets the cached key back, while another serial number
        // gets a different one.
        client.activateDevice("SN-1", "vendor");
        String key = MpAccRegister.dataKey;
        assertEquals(32, key.length());
        assertEquals(key, MpAccPreferences.getDataKey());
        MpAccRegister.dataKey = "";
        client.activateDevice("SN-1", "vendor");
        assertEquals(key, MpAccRegister.dataKey);
        client.activateDevice("SN-2", "vendor");
        assertNotEquals(key, MpAccRegister.dataKey);
    }

    @Test
    public void startAccReportsSuccessWithTheAccessPoint() throws Exception {
        activateAndStart(appConfig().setAccMode(1));
        assertEquals("success [" + host.app.getPackageName() + "] " + ShadowBrileRa.ACCESS_HOST + ":"
                + ShadowBrileRa.ACCESS_PORT, await("success"));
        // Acc mode 1 from the config reaches the core profile as mode 10.
        assertEquals(10, ShadowBrileRa.profile.getMode());
        assertEquals("10.0.0.1/30", ShadowBrileRa.tunCidr);
        assertTrue(ShadowVpnServiceBuilder.last.routes.contains("203.0.113.0/24"));
    }

    @Test
    public void stopAccUnbindsTheServiceStopsTheCoreAndReportsTheSummary() throws Exception {
        activateAndStart(appConfig());
        await("success");
        client.setEventInfo(77, "app event");
        stopAndCheckOneSummary();
        // The event is looked for in the core's messages after the stop, as JSON with event 77 and
        // its msg.
        host.runUntil(() -> ShadowBrileRa.messages.stream()
                .anyMatch(message -> message.contains("\"event\":77,\"msg\":\"app event\"")));
        // A second start, now with acc mode 1, checks that the client starts again after a stop
        // and ends the same way.
        client.startAcc(appConfig().setAccMode(1));
        await("success");
        stopAndCheckOneSummary();
    }

    /** Stops once the core reported the VPN up: one summary of a normal end, no failure, no core. */
    void stopAndCheckOneSummary() throws Exception {
        host.runUntil(() -> MultiPathVpnClient.vpnStatus == 1);
        // received is cleared after the wait so only lines caused by the stop are counted.
        received.clear();
        client.stopAcc();
        host.runUntil(() -> received.stream().anyMatch(line -> line.startsWith("summary")));
        // Runs on past the first summary so a second summary or a late fail line would still be
        // caught.
        host.run(300);
        List<String> lines = new ArrayList<>(received);
        List<String> summaries = lines.stream().filter(line -> line.startsWith("summary")).toList();
        assertEquals(1, summaries.size());
        assertTrue(summaries.get(0).contains("\"endReason\":1,"));
        assertTrue(summaries.get(0).contains("\"isAccSuccess\":true"));
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("fail")));
        assertNull(ShadowBrileRa.profile);
        assertNull(ShadowBrileRa.tunCidr);
    }

    @Test
    public void updateDirectModesReachTheCore() throws Exception {
        activateAndStart(appConfig());
        await("success");
        assertTrue(client.updateUDPDirect(true, 3));
        assertTrue(ShadowBrileRa.udpDirect);
        assertTrue(client.updateTCPDirect(true, 3));
        assertTrue(ShadowBrileRa.tcpDirect);
        assertTrue(client.updateUDPDirect(false, 3));
        assertFalse(ShadowBrileRa.udpDirect);
    }

    @Test
    public void pathStatisticsReachTheAppWithATunTotal() throws Exception {
        activateAndStart(appConfig());
        await("success");
        host.bringUp(NetworkCapabilities.TRANSPORT_WIFI, "192.0.2.10");
        ShadowBrileRa.deliverStat("{\"TotalRxBytes\":900,\"TotalTxBytes\":300,\"PathSamples\":{\"1\":"
                + "{\"PathID\":1,\"RxBytes\":400,\"TxBytes\":100,\"TxPackets\":1,\"RTT\":30,\"Src\":{\"IP\":\"192.0.2.10\"}}}}");
        // Totals come from TotalRxBytes and TotalTxBytes, 900/300; the path shows as wlan0, type
        // 1, 400 received, RTT 30; a tun entry of type 2 follows with 0 received and the same RTT.
        assertEquals("data 900/300 wlan0:1:400:30 tun:2:0:30", await("data"));
    }

    @Test
    public void networkChangesReachTheAppAndTheCore() throws Exception {
        activateAndStart(appConfig());
        await("success");
        host.bringUp(NetworkCapabilities.TRANSPORT_CELLULAR, "198.51.100.20");
        // A cellular network reaches the app as type 0 and the core as link 0 with the text up, IP
        // and rmnet0.
        assertEquals("network 0 true 198.51.100.20", await("network"));
        assertEquals("up 198.51.100.20 rmnet0", ShadowBrileRa.links.get(0L));
    }

    void startMeasure() throws Exception {
        MpAccClient.setDataKey("channel", "key");
        client.activateDevice("SN-1", "vendor");
        client.startMeasure(new MeasureConfig().setAddr("127.0.0.1:9000"));
        // Returns only once the core shadow holds a notify service, so measuring is under way.
        host.runUntil(() -> ShadowBrileRa.notifyService != null);
    }

    @Test
    public void startMeasureTurnsMetricEventsIntoMeasureCallbacks() throws Exception {
        startMeasure();
        assertEquals(2, ShadowBrileRa.metricMode);
        // Each core event becomes one measure callback: enable-acc 5 gives startMpAcc 5, metric
        // output (0, 42) gives rtt 0 42, and the best probe address is split into host and port
        // after detect 2.
        ShadowBrileRa.deliverEnableAcc(5, "{\"wlan0\":{\"NetworkType\":1,\"IsMaster\":true}}");
        assertEquals("startMpAcc 5", await("start"));
        ShadowBrileRa.deliverMetricOutput(0, 42);
        assertEquals("rtt 0 42", await("rtt"));
        ShadowBrileRa.deliverBestProbeAddr("127.0.0.1:9001", "x");
        assertEquals("detect 2 127.0.0.1 9001", await("detect"));
    }

    @Test
    public void stopMeasureStopsTheCoreMetricService() throws Exception {
        // Two cycles check that measuring can start again after a stop clears the notify service
        // and GlobalFlags.measuring.
        for (int cycle = 0; cycle < 2; cycle++) {
            startMeasure();
            client.stopMeasure();
            host.run(200);
            assertNull(ShadowBrileRa.notifyService);
            assertFalse(GlobalFlags.measuring);
        }
    }

    @Test
    public void extraMetricLinksReachAndLeaveTheCore() throws Exception {
        startMeasure();
        host.bringUp(NetworkCapabilities.TRANSPORT_WIFI, "192.0.2.10");
        // Adding link 1 with the Wi-Fi IP reaches the core as physical event 1 with status true;
        // deleting it sends status false for the same link.
        MetricClient.getInstance(host.app).addExtraMetric(1, "192.0.2.10", true);
        host.run(300);
        assertTrue(ShadowBrileRa.phyEvents.get(1L).getStatus());
        assertEquals("192.0.2.10", ShadowBrileRa.phyEvents.get(1L).getIp());
        MetricClient.getInstance(host.app).deleteExtraMetric(1);
        host.run(300);
        assertFalse(ShadowBrileRa.phyEvents.get(1L).getStatus());
    }

    @Test
    public void logCallbackAndPluginsServeTheirJobs() throws Exception {
        // Copy-on-write lists, so plugins can append while the test reads them.
        List<String> logLines = new CopyOnWriteArrayList<>();
        List<String> pluginLines = new CopyOnWriteArrayList<>();
        List<String> crashReports = new CopyOnWriteArrayList<>();
        List<Boolean> proxy = new CopyOnWriteArrayList<>();
        MpAccClient.setLogInfoCallback((tag, msg) -> logLines.add(msg));
        AccPluginManager.getInstance().setLogPlugin(new LogPlugin() {
            public void init(int env) { }
            // The test expects this plugin to receive exactly the lines the log callback got.
            public int getLogLevel() { return -1; }
            public void writeLog(String tag, String msg) { pluginLines.add(msg); }
            public void uploadLogFile() { }
            public void checkConfig() { }
            public void setUploadStatsListener(UploadStatusListener listener) { }
        });
        AccPluginManager.getInstance().setCrashReportPlugin((uuid, version) -> crashReports.add(version));
        AccPluginManager.getInstance().setAccProxyPlugin(new AccProxyPlugin() {
            public void enableProxy(boolean enable) { proxy.add(enable); }
            public String getServerIp() { return "127.0.0.2"; }
            public int getSocksPort() { return 1080; }
        });
        // Must reach the crash report plugin exactly once, with the version string.
        MpAccLog.initCrashReport();
        assertEquals(List.of("2.5.3"), crashReports);
        activateAndStart(appConfig());
        assertTrue(await("success").endsWith("127.0.0.2:" + ShadowBrileRa.ACCESS_PORT));
        assertTrue(logLines.stream().anyMatch(line -> line.startsWith("multipath core started")));
        assertEquals(logLines, pluginLines);
        // enableProxy(true) is checked only after the host ran on, so it may follow the success
        // callback.
        host.run(100);
        assertTrue(proxy.contains(true));
    }

    @Test
    public void socksModeGivesTheCoreASocksAddressAndNoTun() throws Exception {
        activateAndStart(appConfig().setEnableSocks(true).setSocksPort(1080));
        await("success");
        assertEquals("127.0.0.1:1080", ShadowBrileRa.socksAddress);
        assertNull(ShadowBrileRa.tunCidr);
        assertNull(ShadowVpnServiceBuilder.last.tun);
    }
}
