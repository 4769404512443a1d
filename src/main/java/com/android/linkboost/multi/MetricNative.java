/*
 * Static bridge to BrileRa for the metric service: starting it, sending config as Gson JSON,
 * sending acceleration and physical-link events, adding probe addresses, reading the summary and
 * stopping it. As an AndroidNetworkService, an instance is registered by initNetworkService. It
 * answers bindNetwork by binding a given file descriptor to the Android Network chosen for a link
 * type.
 */
package com.android.linkboost.multi;

import BrileRa.AccNotifyService;
import BrileRa.AndroidNetworkService;
import BrileRa.MetricAccEvent;
import BrileRa.MetricPhyEvent;
import BrileRa.BrileRa;

import android.net.Network;
import android.os.ParcelFileDescriptor;

import com.android.linkboost.multi.log.MpAccLog;
import com.android.linkboost.multi.util.Constants;
import com.google.gson.Gson;

import java.io.FileDescriptor;

public class MetricNative implements AndroidNetworkService {

    public static void startMetricService(AccNotifyService accNotifyService, long mode) {
        // startMpMetricService runs on a new thread of its own, so this returns at once.
        new Thread(() -> BrileRa.startMpMetricService(accNotifyService, mode)).start();
    }

    public static void setMetricConfig(long mode, MetricConfig config) {
        try {
            MpAccLog.i("MetricNative", "setMetricConfig:" + config);
            String json = new Gson().toJson(config);
            BrileRa.setMetricConfig(mode, json);
        } catch (Exception e) {
            // Serialization or config errors are only printed and never reach the caller.
            e.printStackTrace();
        }
    }

    public static void sendMetricAccEvent(int mode, boolean on) {
        MetricAccEvent event = new MetricAccEvent();
        event.setStatus(on);
        // Network type is always TYPE_ACC here, whatever mode is passed.
        event.setNetworkType(Constants.TYPE_ACC);
        event.setMode(mode);
        MpAccServiceConnector connector = MpAccServiceConnector.getInstance();
        // With SOCKS enabled, the native side is pointed at a local SOCKS proxy on the port the
        // connector reports.
        if (connector.isSocksEnabled()) {
            event.setEnableSocksProxy(true);
            event.setSocksProxyServer("127.0.0.1:" +
                    connector.fetchSocksPort());
        }
        BrileRa.sendMpMetricAccEvent(event);
    }

    public static void addProbeAddrs(String addrs) {
        MpAccLog.i("MetricNative", "addProbeAddrs:" + addrs);
        BrileRa.addProbeAddrs(addrs);
    }

    public static void sendMetricPhyEvent(MetricPhyEvent event) {
        MpAccLog.i("MetricNative", "sendMpMetricPhyEvent:" + event);
        BrileRa.sendMpMetricPhyEvent(event);
    }

    public static void stopMetricService() {
        BrileRa.stopMpMetricService();
    }

    public static byte[] getMetricSummary(int linkType) {
        try {
            return BrileRa.getMpMetricSummary(linkType);
        } catch (Exception e) {
            MpAccLog.w("MetricNative", e.getMessage());
            return null;
        }
    }

    public void initNetworkService() {
        BrileRa.initNetworkService(this);
    }

    @Override
    public boolean bindNetwork(long fd, long type) {
        try {
            LinkMetric trackItem = TrackerRegistry.getInstance().getTracker((int) type);
            // With acc status 0, a non-extra tracker of that link is treated as already bound and
            // nothing is bound.
            if (MpAccServiceConnector.getInstance().getAccStatus() == 0 &&
                    trackItem != null && !trackItem.isExtra()) {
                return true;
            }
            MpAccLog.d("MetricNative", "bindNetwork type:" + type + " fd:" + fd);
            // TYPE_NONE means the active network is used; any other type uses the network held by
            // that type's callback.
            Network network = type != Constants.TYPE_NONE ?
                    NetworkMonitor.peekInstance()
                            .getNetworkInfo((int) type).getNetwork()
                    : NetworkMonitor.peekInstance().getActiveNetwork();
            if (network == null) {
                MpAccLog.e("MetricNative", "bindNetwork: network is null");
                return false;
            }
            // ParcelFileDescriptor.fromFd duplicates the descriptor, so closing it after binding
            // leaves the caller's fd open.
            try (ParcelFileDescriptor socket = ParcelFileDescriptor.fromFd((int) fd)) {
                FileDescriptor fileDescriptor = socket.getFileDescriptor();
                network.bindSocket(fileDescriptor);
            }
            return true;
        } catch (Exception e) {
            // Any failure, including a type that has no callback, is logged and reported as false.
            MpAccLog.e("MetricNative", "bindNetwork: " + e);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean protect(long fd) {
        return false;
    }
}
