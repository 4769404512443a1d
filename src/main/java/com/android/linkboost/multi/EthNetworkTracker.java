/*
 * Requests an internet-capable Ethernet network and registers itself as the callback. Before that
 * it passes the value 1 to the builder's YXsetMultiEternet method by reflection, when the method
 * exists. DangleNetworkTracker makes the same request and differs only by passing 2.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.android.linkboost.multi.log.MpAccLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EthNetworkTracker extends BasicNetworkCallback {
    public EthNetworkTracker(Context context) {
        super(context);
    }

    @Override
    public void requestNetwork() {
        if (isConnected()) return;
        MpAccLog.i("EthNetwork", "requestNetwork");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // Select the Ethernet slot through a hidden builder method, if the platform has it
        try {
            Method method = builder.getClass()
                    .getMethod("YXsetMultiEternet", int.class);
            method.invoke(builder, 1);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }

        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        connectivityManager.requestNetwork(builder.build(), this);
        // The tracker is marked connected once the request is filed, not when a network arrives,
        // so later calls return early even before any network is delivered.
        setConnected(true);
    }
}
