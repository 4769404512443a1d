/*
 * Drives MpAccClient through ten numbered steps in one test method and prints each line the app
 * receives along the way. Plugin and callback methods push text onto the static received queue,
 * and printUntil drains it through SdkHost.await, which pumps the host's services and main looper
 * between polls, so every wait also moves SDK work forward. Later steps read state that earlier
 * ones leave behind, such as the ShadowBrileRa fields filled by startAcc or the networks raised in
 * step 4 and taken down in step 9.
 */
package com.android.linkboost.example;

import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.android.linkboost.multi.AccCallback;
import com.android.linkboost.multi.AccConfig;
import com.android.linkboost.multi.AccPluginManager;
import com.android.linkboost.multi.AccProxyPlugin;
import com.android.linkboost.multi.AccRule;
import com.android.linkboost.multi.LogPlugin;
import com.android.linkboost.multi.MeasureCallback;
import com.android.linkboost.multi.MeasureConfig;
import com.android.linkboost.multi.MetricClient;
import com.android.linkboost.multi.MpAccClient;
import com.android.linkboost.multi.MpNetworkPlugin;
import com.android.linkboost.multi.PathDetail;
import com.android.linkboost.multi.exception.MpAccSDKException;
import com.android.linkboost.stubs.ShadowBrileRa;
import com.android.linkboost.stubs.ShadowVpnServiceBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the SDK as an app does, under Robolectric with the stand-ins of stubs/, and prints what the
 * app receives at each step. Start it with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Shared by every plugin and callback and read by the test thread; the blocking queue lets
     * await poll with a timeout, and being static lets ExamplePlugin, built by the VPN service
     * from its class name, reach it.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * A copy-on-write list lets the stream in step 2 iterate while the log callback may still be
     * adding lines.
     */
    static final List<String> logs = new CopyOnWriteArrayList<>();

    static void print(String line) {
        System.out.println(line);
    }

    /** The app's network plugin, created by the VPN service from its class name. */
    public static class ExamplePlugin extends MpNetworkPlugin {
        public ExamplePlugin(Context context) {
            super(context);
        }

        @Override
        public void requestNetwork() {
            // Plugin calls land in received, so printUntil prints them in order with the SDK
            // callbacks.
            received.add("plugin requestNetwork");
        }

        @Override
        public void releaseNetwork() {
            received.add("plugin releaseNetwork");
        }
    }

    @Test
    public void walk() throws Exception {
        SdkHost host = new SdkHost();
        Context context = host.app;

        print("1. logs and plugins");
        MpAccClient.setLogLevel(4, false);
        // Set before getInstance, so lines logged while the client is created are counted in the
        // size printed below.
        MpAccClient.setLogInfoCallback((tag, msg) -> logs.add(tag + ": " + msg));
        List<String> pluginLog = new CopyOnWriteArrayList<>();
        AccPluginManager plugins = AccPluginManager.getInstance();
        plugins.setLogPlugin(new LogPlugin() {
            public void init(int env) { }
            public int getLogLevel() { return -1; }
            public void writeLog(String tag, String msg) { pluginLog.add(msg); }
            public void uploadLogFile() { }
            // checkConfig is the only LogPlugin method reported to received; the others either
            // record nothing or only feed pluginLog.
            public void checkConfig() { received.add("log plugin checkConfig"); }
            public void setUploadStatsListener(UploadStatusListener listener) { }
        });
        plugins.setCrashReportPlugin((uuid, version) -> print("   crash report started: version " + version));
        plugins.setAccProxyPlugin(new AccProxyPlugin() {
            public void enableProxy(boolean enable) { received.add("proxy enabled " + enable); }
            public String getServerIp() { return ShadowBrileRa.ACCESS_HOST; }
            public int getSocksPort() { return 1080; }
        });
        MpAccClient client = MpAccClient.getInstance(context);
        print("   sdk " + MpAccClient.getSdkVersion() + ", log lines so far " + logs.size());

        print("2. activate the device");
        MpAccClient.setDataKey("example-channel", "example-key");
        MpAccClient.setConnectTimeout(5);
        // Activating twice with the same serial and vendor lets the filtered log lines show how a
        // repeat is handled next to the first call.
        client.activateDevice("SN-0001", "example-vendor");
        client.activateDevice("SN-0001", "example-vendor");
        logs.stream().filter(line -> line.contains("activateDevice")).forEach(line -> print("   " + line));

        print("3. start acceleration");
        // Registered before startAcc so the success or failure of the start reaches received.
        client.registerAccCallback(new AccCallback() {
            public void onAccDataUpdate(long rx, long tx, ArrayList<PathDetail> pathDetails) {
                StringBuilder paths = new StringBuilder();
                for (PathDetail path : pathDetails) {
                    paths.append(' ').append(path.getIfName()).append(" rx=").append(path.getRxBytes())
                            .append(" rtt=").append(path.getRTT());
                }
                received.add("onAccDataUpdate rx=" + rx + " tx=" + tx + paths);
            }
            public void onSummaryInfoUpdate(String info) { received.add("onSummaryInfoUpdate " + info); }
            public void onNetworkStateChanged(int type, boolean up, String ip) {
                received.add("onNetworkStateChanged type=" + type + " up=" + up + " ip=" + ip);
            }
            public void onAccSuccess(ArrayList<String> apps, String ip, int port) {
                received.add("onAccSuccess apps=" + apps + " node=" + ip + ":" + port);
            }
            public void onAccFail(ArrayList<String> apps, int errorCode) {
                received.add("onAccFail code=" + errorCode);
            }
        });
        // The rule targets UDP to the same /24 that setRoute adds, so rule and route cover the
        // same addresses.
        AccRule rule = new AccRule();
        rule.setDstIPCIDR("203.0.113.0/24");
        rule.setProto("udp");
        rule.setMode(1);
        // Only this app is whitelisted, and ExamplePlugin is passed by class name, so its
        // requestNetwork line can appear before onAccSuccess.
        AccConfig config = new AccConfig()
                .setWhiteList(new ArrayList<>(List.of(context.getPackageName())), 0)
                .setRoute("203.0.113.0", 24)
                .addAccRule(rule)
                .addNetworkPlugin(ExamplePlugin.class.getName())
                .setAccMode(1);
        client.startAcc(config);
        // Any lines that arrive first are printed too; only a line starting with onAccSuccess ends
        // the wait.
        printUntil(host, "onAccSuccess");
        // Reads what startAcc handed to the core: remote node, mode, rule count and tun range.
        print("   core: remote " + ShadowBrileRa.profile.getRemoteAddr() + ":" + ShadowBrileRa.profile.getPort()
                + " mode " + ShadowBrileRa.profile.getMode() + ", rules " + ShadowBrileRa.rules.size()
                + ", tun " + ShadowBrileRa.tunCidr);
        print("   vpn routes " + ShadowVpnServiceBuilder.last.routes + " apps "
                + ShadowVpnServiceBuilder.last.allowedApplications);

        print("4. networks change");
        // bringUp calls onAvailable, onCapabilitiesChanged and onLinkPropertiesChanged on each SDK
        // callback asking for that transport; one onNetworkStateChanged is awaited per network.
        Network wifi = host.bringUp(NetworkCapabilities.TRANSPORT_WIFI, "192.0.2.10");
        printUntil(host, "onNetworkStateChanged");
        Network cellular = host.bringUp(NetworkCapabilities.TRANSPORT_CELLULAR, "198.51.100.20");
        printUntil(host, "onNetworkStateChanged");
        print("   core links " + ShadowBrileRa.links);

        print("5. path statistics");
        // Totals of 9000 received and 3000 sent, path 1 with 4000 received and RTT 30 and path 2
        // with 2000 and RTT 50; the onAccDataUpdate line shows how the client reports them per
        // interface.
        ShadowBrileRa.deliverStat("{\"TotalRxBytes\":9000,\"TotalTxBytes\":3000,\"PathSamples\":{"
                + "\"1\":{\"PathID\":1,\"RxBytes\":4000,\"TxBytes\":1000,\"TxPackets\":10,\"RTT\":30,"
                + "\"Lost\":0.01,\"Src\":{\"IP\":\"192.0.2.10\"}},"
                + "\"2\":{\"PathID\":2,\"RxBytes\":2000,\"TxBytes\":2000,\"TxPackets\":30,\"RTT\":50,"
                + "\"Src\":{\"IP\":\"198.51.100.20\"}}}}");
        printUntil(host, "onAccDataUpdate");

        print("6. UDP and TCP direct");
        // Each return value is printed beside the core field it should have set.
        print("   updateUDPDirect " + client.updateUDPDirect(true, 3) + ", core udpDirect " + ShadowBrileRa.udpDirect);
        print("   updateTCPDirect " + client.updateTCPDirect(true, 3) + ", core tcpDirect " + ShadowBrileRa.tcpDirect);

        print("7. measure");
        client.registerMeasureCallback(new MeasureCallback() {
            public void onStartMpAcc(int type) { received.add("onStartMpAcc " + type); }
            public void onStopMpAcc(int type) { received.add("onStopMpAcc " + type); }
            public void onRttChanged(int type, int rtt) { received.add("onRttChanged type=" + type + " rtt=" + rtt); }
            public void onAccStateChanged(int state, int code) { received.add("onAccStateChanged " + state + " code=" + code); }
            public void onAccException(int code) { received.add("onAccException " + code); }
            public void onStartQos(int type) { received.add("onStartQos " + type); }
            public void onNoPolicy(int code) { received.add("onNoPolicy " + code); }
            public void onDetectServerUpdate(int type, String ip, int port) {
                received.add("onDetectServerUpdate type=" + type + " " + ip + ":" + port);
            }
        });
        client.startMeasure(new MeasureConfig().setAddr(ShadowBrileRa.ACCESS_HOST + ":" + ShadowBrileRa.DETECT_PORT));
        // The deliver calls below go through the core's notify service, so the test waits until
        // startMeasure has set it.
        host.runUntil(() -> ShadowBrileRa.notifyService != null);
        print("   measure service started: metric configs for modes " + ShadowBrileRa.metricConfigs.keySet());
        ShadowBrileRa.deliverEnableAcc(7, "{\"wlan0\":{\"NetworkType\":1,\"IsMaster\":true}}");
        // The prefix onStart matches both onStartMpAcc and onStartQos, so whichever arrives first
        // ends the wait.
        printUntil(host, "onStart");
        ShadowBrileRa.deliverMetricOutput(1, 42);
        printUntil(host, "onRttChanged");
        ShadowBrileRa.deliverBestProbeAddr(ShadowBrileRa.ACCESS_HOST + ":" + ShadowBrileRa.DETECT_PORT, "1");
        printUntil(host, "onDetectServerUpdate");

        print("8. extra metric");
        MetricClient.getInstance(context).addExtraMetric(1, "192.0.2.10", true);
        // Adding an extra metric gives the app no callback, so the host is pumped for 300 ms
        // before the core's phy event for link 1 is read.
        host.run(300);
        print("   core phy event of link 1 up: " + ShadowBrileRa.phyEvents.get(1L).getStatus());
        MetricClient.getInstance(context).deleteExtraMetric(1);
        host.run(300);
        print("   core phy event of link 1 up: " + ShadowBrileRa.phyEvents.get(1L).getStatus());

        print("9. stop");
        client.stopMeasure();
        // Pumping between the two stops delivers the measure service's unbind and stop before
        // acceleration stops.
        host.run(300);
        client.stopAcc();
        printUntil(host, "onSummaryInfoUpdate");
        // get(0) below cannot fail, since this returns only once messages is non-empty.
        host.runUntil(() -> !ShadowBrileRa.messages.isEmpty());
        print("   uploaded: " + ShadowBrileRa.messages.get(0));
        // Each callback of that transport gets onLost before the network is removed from the
        // connectivity shadow.
        host.bringDown(NetworkCapabilities.TRANSPORT_WIFI, wifi);
        host.bringDown(NetworkCapabilities.TRANSPORT_CELLULAR, cellular);

        print("10. mistakes");
        // Cleared so no line left from the earlier steps can match the waits below.
        received.clear();
        // A null config is expected to end in onAccFail and a null measure config in onNoPolicy.
        client.startAcc(null);
        printUntil(host, "onAccFail");
        client.startMeasure(null);
        printUntil(host, "onNoPolicy");
        print("   log plugin lines " + pluginLog.size() + ", log callback lines " + logs.size());
    }

    /** Prints what the app receives until the expected callback arrives. */
    static void printUntil(SdkHost host, String expected) throws InterruptedException {
        String line;
        // Each awaited line is printed and consumed; await throws an AssertionError if ten seconds
        // pass with nothing received.
        do {
            line = host.await(received);
            // Matching is by prefix, so expected may name a family of callbacks.
            print("   " + line);
        } while (!line.startsWith(expected));
    }
}
