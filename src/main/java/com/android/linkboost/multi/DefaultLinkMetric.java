/*
 * A link metric whose attach and detach ask NetworkMonitor to request and release the network of
 * its own type; MetricManager uses it for the mobile link.
 */
package com.android.linkboost.multi;

import android.content.Context;

public class DefaultLinkMetric extends PhyInterfaceState {

    public DefaultLinkMetric(int type) {
        super(type);
        this.networkType = type;
    }
    @Override
    public void onAttach(Context context) {
        NetworkMonitor.getInstance(context).requestNetwork(networkType);
    }

    @Override
    public void onDetach(Context context){
        NetworkMonitor.getInstance(context).releaseNetwork(networkType);
    }
}
