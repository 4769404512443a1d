/*
 * Forwards network callbacks to a NetworkManager created once from the context: link-property
 * changes pass type, network and properties through, and losses go to onNetworkLost.
 */
package com.android.linkboost.multi;

import android.content.Context;
import android.net.LinkProperties;
import android.net.Network;

public class MpNetworkPluginManager {
    private final NetworkManager mMpNetworkManager;

    public MpNetworkPluginManager(Context context) {
        mMpNetworkManager = NetworkManager.create(context);
    }

    public void onLinkPropertiesChanged(int type, Network network, LinkProperties properties)
    {
            mMpNetworkManager.onLinkPropertiesChanged(type, network, properties);
    }

    public void onLost(Network network){
            mMpNetworkManager.onNetworkLost(network);
    }
}
