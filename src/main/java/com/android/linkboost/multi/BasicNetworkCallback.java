/*
 * Tracks one network's handle, first IPv4 address and interface name from ConnectivityManager
 * callbacks, and turns changes into up and down reports. A link-property update stores the new
 * state, then compares the previous IP with the new one to decide which reports to send. A loss
 * clears the state and reports down. Each report runs through notifyTracker on this instance's own
 * cached thread pool; notifyTracker informs native code and may restart the matching tracker.
 * Subclasses supply requestNetwork, and releaseNetwork undoes it.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.linkboost.multi.log.MpAccLog;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BasicNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Set by a subclass's requestNetwork once the callback is registered, not when the network
     * comes up; reset clears it.
     */
    public boolean connected;
    public Network network;
    public ConnectivityManager connectivityManager;
    public String ip;
    public int networkType;
    public final Executor executor = Executors.newCachedThreadPool();
    public String ifName;

    public BasicNetworkCallback(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean enabled) {
        this.connected = enabled;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getIfName() {
        return ifName;
    }

    public void setIfName(String ifName) {
        this.ifName = ifName;
    }

    public void requestNetwork() {
    }


    @Override
    public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
        MpAccLog.i("BasicNetwork", "onLinkPropertiesChanged type:" + getNetworkType() + " network:" + network);
        super.onLinkPropertiesChanged(network, linkProperties);
        // Read before the update, because updateFromLinkProperties overwrites the stored IP that
        // handleAddressChange compares against.
        String prevIp = getIp();
        updateFromLinkProperties(network, linkProperties);
        handleAddressChange(prevIp, getIp(), getNetworkType());
    }


    @Override
    public void onLost(@NonNull Network network) {
        super.onLost(network);
        try {
            MpAccLog.i("BasicNetwork", "onLost:" + getNetwork());
            setNetwork(null);
            setIp("");
            // getNetworkType is read when the task runs. The interface name is not cleared here,
            // so notifyTracker still passes the last known one to native code.
            executor.execute(() -> {
                notifyTracker(getNetworkType(), false, null);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Network findNetwork() {
        return null;
    }

    public void releaseNetwork() {
        // Unregisters only when the flag shows a registered request. reset then clears the flag so
        // a later requestNetwork can register again.
        if (isConnected()) {
            MpAccLog.i("BasicNetwork", "releaseNetwork");
            connectivityManager.unregisterNetworkCallback(this);
            reset();
        }
    }

    public void updateFromLinkProperties(Network network, LinkProperties linkProperties) {
        String ip = IpUtil.getFirstIpv4Address(linkProperties.getLinkAddresses());
        setNetwork(network);
        setIp(ip);
        setIfName(linkProperties.getInterfaceName());
    }

    public void reset() {
        setConnected(false);
        setIp("");
        setNetwork(null);
    }

    public void handleAddressChange(String oldIp, String newIp, int networkType) {
        // An update that yields no IPv4 address sends no report at all.
        if (TextUtils.isEmpty(newIp)) {
            MpAccLog.e("BasicNetwork", "Invalid ip address");
            return;
        }
        // A first address, where the old one is empty, sends a single up report. A repeat of the
        // same address does the same.
        if (TextUtils.isEmpty(oldIp) || newIp.equals(oldIp)) {
            MpAccLog.i("BasicNetwork", "onAvailable type:" + networkType + " ip:" + newIp);
            executor.execute(() -> {
                notifyTracker(networkType, true, newIp);
            });
        } else {
            MpAccLog.i("BasicNetwork", "onAvailable type:" + networkType + " newIp:" + newIp + " lastIp:" + oldIp);
            // the address changed: report the old one down before the new one up
            executor.execute(() -> {
                notifyTracker(networkType, false, null);
                notifyTracker(networkType, true, newIp);
            });
        }
    }

    public NetworkManager.NetworkListener listener;

    public void notifyTracker(int networkType, boolean enabled, String ip) {
        // The native notification depends only on NetworkMonitor's flag. The tracker restart below
        // also needs a bound service, an acc status of 1, an up event and GlobalFlags.measuring.
        NetworkMonitor nm = NetworkMonitor.peekInstance();
        if (nm.isStartMpAcc()) {
            MultipathNativeInterface.notifyNetworkStatus(networkType, enabled, ip, getIfName());
        }
        if (MpAccServiceConnector.getInstance().getService() == null) {
            return;
        }
        int accStatus = MpAccServiceConnector.getInstance().getAccStatus();
        if (accStatus == 1) {
            LinkMetric tracker = TrackerRegistry.getInstance().getTracker(networkType);
            if (tracker != null) {
                if (enabled) {
                    if (GlobalFlags.measuring) {
                        // Stop followed by start restarts the tracker for this network type. Down
                        // events never reach the tracker through this method.
                        tracker.stop();
                        tracker.start();
                    }
                }
            }
        }
    }

    public void setNetworkStateListener(NetworkManager.NetworkListener networkListener) {
        MpAccLog.i("BasicNetwork", "setNetworkStateChangeListener type:" + getNetworkType() + " Listener:" + networkListener);
        listener = networkListener;
    }
}
