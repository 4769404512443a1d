/*
 * Requests an internet-capable Ethernet network from ConnectivityManager and registers itself as
 * the callback. Before that it passes the value 2 to the builder's YXsetMultiEternet method by
 * reflection, when that method exists. The connected flag makes repeated calls do nothing.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.android.linkboost.multi.log.MpAccLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DangleNetworkTracker extends BasicNetworkCallback {
    public DangleNetworkTracker(Context context) {
        super(context);
    }

    @Override
    public void requestNetwork() {
        if (isConnected()) return;
        MpAccLog.i("DangleNetwork", "requestNetwork");
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        // Select the Ethernet slot through a hidden builder method, if the platform has it
        try {
            Method method = builder.getClass()
                    .getMethod("YXsetMultiEternet", int.class);
            method.invoke(builder, 2);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }

        NetworkRequest request = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build();
        connectivityManager.requestNetwork(request, this);
        // Set as soon as the request is filed, so a second call does not register this callback
        // twice.
        setConnected(true);
    }

}
