/*
 * Tracks the cellular network. It requests an internet-capable cellular network, records its
 * network, IPv4 address and interface name as link properties arrive, and clears them when the
 * network is lost. findNetwork lets a caller block up to five seconds for the first link
 * properties, with lock shared between that waiting caller and onLinkPropertiesChanged.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.linkboost.multi.log.MpAccLog;

import java.util.List;

public class MobileNetwork extends BasicNetworkCallback {
    /**
     * Monitor used only to wake findNetwork from onLinkPropertiesChanged.
     */
    public final Object lock;
    public final Context context;

    public MobileNetwork(Context context) {
        super(context);
        this.context = context;
        this.lock = new Object();
    }

    @Override
    public void requestNetwork() {
        if (isConnected()) return;
        MpAccLog.i("MobileNetwork", "requestNetwork");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        connectivityManager.requestNetwork(builder.build(), this);
        setConnected(true);
    }

    @Override
    public void onLinkPropertiesChanged(
            @NonNull Network network, @NonNull LinkProperties linkProperties) {
        try {
            MpAccLog.i("MobileNetwork", "onLinkPropertiesChanged:" + network);
            // The old IP must be read before the update, because handleAddressChange compares it
            // with the new one.
            String prevIp = getIp();
            updateFromLinkProperties(network, linkProperties);
            handleAddressChange(prevIp, getIp(), getNetworkType());

            if (listener != null) listener.onStatusChanged(true);
            // Wake up a caller waiting in findNetwork()
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateFromLinkProperties(Network network, LinkProperties linkProperties) {
        List<LinkAddress> addresses = linkProperties.getLinkAddresses();
        String ip = IpUtil.getFirstIpv4Address(addresses);
        setNetwork(network);
        // Falls back to IpUtil.getSrcIpv4 when the link has no IPv4 address.
        if (TextUtils.isEmpty(ip)) {
            MpAccLog.w("MobileNetwork", "invalid ip");
            ip = IpUtil.getSrcIpv4();
        }
        setIp(ip);
        setIfName(linkProperties.getInterfaceName());
    }

    @Override
    public Network findNetwork() {
        // Returns at once if a network is already known; otherwise it requests one and waits. The
        // result is null if no link properties arrive within 5000 ms or if the wait is
        // interrupted.
        if (getNetwork()!=null)return getNetwork();
        synchronized (lock) {
            requestNetwork();
            try {
                // wait releases lock, which lets onLinkPropertiesChanged enter its synchronized
                // block and notify.
                lock.wait(5000);
                return getNetwork();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onLost(@NonNull Network network) {
        try {
            boolean mobileDataAvailable = SimNetworkUtils.hasReadySimWithData(context);
            MpAccLog.i("MobileNetwork", "onLost:" + getNetwork() +
                    " mobileDataAvailable:" + mobileDataAvailable +
                    " mNetworkStateChangeListener:" + listener);
            setNetwork(null);
            setIp("");
            // The tracker is told of the loss on the executor, so onLost does not block on it.
            executor.execute(() -> {
                notifyTracker(getNetworkType(), false, null);
            });
            // The listener hears of the loss only when SimNetworkUtils reports no ready SIM with
            // data.
            if (!mobileDataAvailable && listener != null) {
                listener.onStatusChanged(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
