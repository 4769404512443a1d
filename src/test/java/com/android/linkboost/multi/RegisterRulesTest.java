/*
 * Checks the registration rules of MpAccRegister and MpAccPreferences. It covers how register maps
 * a missing network, a missing account and the core's answers to error codes, how an access
 * point's addresses fill the static publicIp, port and detectIps fields, and how the SLA config is
 * cached per acceleration mode. ScriptedRegister replaces the core's register call only in the
 * test that names it in @Config.
 */
package com.android.linkboost.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import BrileRa.AndroidCacheService;
import BrileRa.BrileRa;

import com.android.linkboost.example.SdkHost;
import com.android.linkboost.multi.register.MpAccRegister;
import com.android.linkboost.stubs.ShadowBrileRa;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The rules that registration rests on: error codes, access point handling and the SLA cache. */
@RunWith(RobolectricTestRunner.class)
public class RegisterRulesTest {
    SdkHost host;

    /** A core whose register answer the test sets. */
    @Implements(BrileRa.class)
    public static class ScriptedRegister {
        /**
         * Static, so these values outlive a single test; a test using this shadow sets both before
         * its first register call.
         */
        static String answer;
        static String error;

        @Implementation
        protected static String register(String config, long env, AndroidCacheService cache, long timeout)
                throws Exception {
            if (error != null) {
                throw new Exception(error);
            }
            return answer;
        }
    }

    @Before
    public void setUp() {
        host = new SdkHost();
        MpAccPreferences.init(host.app);
        // uuid and dataKey are static, so each test sets them again rather than inheriting them;
        // the first test blanks uuid on purpose.
        MpAccRegister.uuid = "u1";
        MpAccRegister.dataKey = "k1";
    }

    /**
     * Wraps the given JSON object as dynamic_threshold_config; slaConfig("{}") gives a config with
     * no thresholds set.
     */
    static EventReportConfig slaConfig(String dynamicThresholds) {
        return new Gson().fromJson("{\"dynamic_threshold_config\":" + dynamicThresholds + "}", EventReportConfig.class);
    }

    @Test
    public void registerFailsWithoutNetworkOrAccount() {
        assertEquals(MpAccRegister.SUCCESS, MpAccRegister.register(host.app, 1));
        MpAccRegister.uuid = "";
        assertEquals(MpAccErrorCode.ACCOUNT_AUTHENTICATION_ERROR.getValue(), MpAccRegister.register(host.app, 1));
        // uuid is still empty here, so this expectation means the network check comes before the
        // account check.
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(MpAccErrorCode.NO_CONNECTED_NETWORK_CARD.getValue(), MpAccRegister.register(host.app, 1));
    }

    @Test
    @Config(shadows = ScriptedRegister.class)
    public void registerMapsTheCoreAnswerToErrorCodes() {
        // An empty answer counts as a failed authentication, while a refused registration passes
        // its Code through unchanged, here -13.
        ScriptedRegister.error = null;
        ScriptedRegister.answer = "";
        assertEquals(MpAccErrorCode.ACC_AUTHENTICATION_FAILED.getValue(), MpAccRegister.register(host.app, 1));
        ScriptedRegister.answer = "{\"IsRegistered\":false,\"Code\":-13}";
        assertEquals(-13, MpAccRegister.register(host.app, 1));
        // Exceptions are told apart by their message: context deadline exceeded means a timeout,
        // and any other message, such as tls failure, a generic exception.
        ScriptedRegister.error = "dial: context deadline exceeded";
        assertEquals(MpAccErrorCode.ACC_AUTHENTICATION_TIMEOUT.getValue(), MpAccRegister.register(host.app, 1));
        ScriptedRegister.error = "tls failure";
        assertEquals(MpAccErrorCode.ACC_AUTHENTICATION_EXCEPTION.getValue(), MpAccRegister.register(host.app, 1));
    }

    static AccessPoint accessPoint() {
        return new Gson().fromJson("{\"PublicInfos\":[{\"public_addr\":\"192.0.2.1:443\",\"weight\":60},"
                + "{\"public_addr\":\"198.51.100.1:444\",\"weight\":40}],"
                + "\"DetectInfos\":[{\"detect_addr\":\"192.0.2.7:1\"},{\"detect_addr\":\"192.0.2.8:2\"}]}", AccessPoint.class);
    }

    @Test
    public void operatorIpsFollowTheMultiOperatorFlag() {
        // Multi-operator is off by default, so only the first address is used, split into host and
        // port.
        MpAccRegister.applyOperatorIps(accessPoint());
        assertEquals("192.0.2.1", MpAccRegister.publicIp);
        assertEquals(443, MpAccRegister.port);
        // The last saveState argument turns multi-operator on; publicIp then lists every address
        // as host:weight joined by commas, and port becomes 444, the second entry's.
        MpAccPreferences.saveState(slaConfig("{}"), 1, 0, true);
        MpAccRegister.applyOperatorIps(accessPoint());
        assertEquals("192.0.2.1:60,198.51.100.1:40", MpAccRegister.publicIp);
        assertEquals(444, MpAccRegister.port);
    }

    @Test
    public void detectAddrsAreRoutedAndBroadcast() throws Exception {
        List<String> messages = new ArrayList<>();
        MultiPathVpnClient client = MultiPathVpnClient.getInstance(host.app);
        client.setListener(new MultiPathVpnClient.VpnStatusListener() {
            public void onStart() { }
            public void onStop() { }
            public void onStatusChanged(int status) { }
            public void onDetectAddrChanged(String detectAddr) { messages.add(detectAddr); }
            public void onUdpStatusChanged(int status) { }
            public String getMetricSummary(int type) { return ""; }
        });
        CallbackBroadcaster.registerListener(client.callback);
        MpAccRegister.applyDetectAddrs(accessPoint());
        assertEquals(List.of("192.0.2.7", "192.0.2.8"), MpAccRegister.detectIps);
        // detectIps keeps hosts only, while the listener gets one message of host:port pairs
        // joined by semicolons; the message is checked right after the call, so delivery is
        // expected before applyDetectAddrs returns.
        assertEquals(List.of("192.0.2.7:1;192.0.2.8:2"), messages);
    }

    @Test
    public void slaConfigIsCachedPerModeUntilItExpires() {
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        MpAccPreferences.saveState(slaConfig("{}"), 2, inAnHour, false);
        // With the device disabled, the cached mode 2 still answers SUCCESS, another mode gets
        // UNSUPPORT_ACC_DEVICE, and an empty key answers SUCCESS but leaves mode 2 stored.
        ShadowBrileRa.deviceEnabled = false;
        assertEquals(MpAccRegister.SUCCESS, MpAccRegister.initSlaConfig("k1", 2));
        assertEquals(MpAccErrorCode.UNSUPPORT_ACC_DEVICE.getValue(), MpAccRegister.initSlaConfig("k1", 1));
        assertEquals(MpAccRegister.SUCCESS, MpAccRegister.initSlaConfig("", 3)); // the core gives no reply
        assertEquals(2, MpAccPreferences.getAccMode());
        ShadowBrileRa.deviceEnabled = true;
        // Once the device is enabled, asking for mode 3 refreshes the cache: the stored mode
        // becomes 3 and the time read by getStartTime is no earlier than before.
        assertEquals(MpAccRegister.SUCCESS, MpAccRegister.initSlaConfig("k1", 3));
        assertEquals(3, MpAccPreferences.getAccMode());
        assertTrue(MpAccPreferences.getStartTime() >= inAnHour);
    }

    @Test
    public void preferencesFallBackToDefaultsUntilSaved() {
        // Robolectric builds a new application for each test, so nothing is stored yet and the
        // getters give their defaults.
        assertEquals(4, MpAccPreferences.getPacketLossCount());
        assertEquals(300000, MpAccPreferences.getStableMeasureTime());
        assertFalse(MpAccPreferences.isMultiOperatorEnable());
        MpAccPreferences.saveState(slaConfig("{\"packet_loss_count\":7,\"max_rtt\":500,\"stable_measure_time\":9000}"),
                2, 10, true);
        assertEquals(7, MpAccPreferences.getPacketLossCount());
        assertEquals(500, MpAccPreferences.getMaxRtt());
        assertEquals(9000, MpAccPreferences.getStableMeasureTime());
        assertEquals(66, MpAccPreferences.getAccBenchmarkRtt());
        assertTrue(MpAccPreferences.isMultiOperatorEnable());
    }
}
