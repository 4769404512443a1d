/*
 * Contract for per-interface network tracking. create returns the shared MultipathNetworkManager
 * singleton, so every caller works on one tracker map. NetworkListener is the listener handed to
 * each tracker.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;

import java.util.List;

public interface NetworkManager {
    static NetworkManager create(Context context) {
        return MultipathNetworkManager.getInstance(context);
    }

    BasicNetworkCallback getNetwork(int networkType);

    List<BasicNetworkCallback> getAllNetworks();

    /**
     * In the implementation, bit 1 requests mobile, 2 Wi-Fi, 4 Ethernet and 8 dangle.
     */
    void requestByFlags(int flags);

    void releaseAll();

    void requestNetwork(int networkType);

    // 获取绑定的网络接口
    Network getBoundNetwork(int networkType);

    void releaseNetwork(int networkType);

    void onLinkPropertiesChanged(int networkType, Network network, LinkProperties linkProperties);

    void onNetworkLost(Network network);

    void setListener(NetworkListener listener);

    interface NetworkListener{
        void onReady();
        void onStatusChanged(boolean ready);
    }
}
