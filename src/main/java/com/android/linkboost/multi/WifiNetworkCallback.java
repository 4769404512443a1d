/*
 * Specialises the base callback for Wi-Fi: it registers its own request for an internet-capable
 * Wi-Fi network. On each link update or loss it also signals the listener's onReady, while address
 * handling and tracker notification come from the base class.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import com.android.linkboost.multi.log.MpAccLog;

public class WifiNetworkCallback extends BasicNetworkCallback {

    public WifiNetworkCallback(Context context) {
        super(context);
    }

    @Override
    public void requestNetwork() {
        if (isConnected()) {
            return;
        }
        MpAccLog.i("WifiNetwork", "requestNetwork");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        connectivityManager.requestNetwork(builder.build(), this);
        // Set right after registering, before any network appears, so a second call returns early
        // instead of registering this callback twice.
        setConnected(true);
    }

    @Override
    public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
        MpAccLog.i("WifiNetwork", "onLinkPropertiesChanged:" + network);
        super.onLinkPropertiesChanged(network, linkProperties);
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onLost(@NonNull Network network) {
        // Repeats the base loss steps instead of calling super, then adds the listener signal.
        try {
            MpAccLog.i("WifiNetwork", "onLost:" + getNetwork());
            setNetwork(null);
            setIp("");
            executor.execute(() -> {
                notifyTracker(getNetworkType(), false, null);
            });
            // Reading the field once keeps a listener cleared between the check and the call from
            // causing a null dereference.
            NetworkManager.NetworkListener listener = this.listener;

            if (listener != null) {
                listener.onReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
