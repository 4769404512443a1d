/*
 * Reports one network type's up or down state to MetricNative as a MetricPhyEvent stamped with the
 * current master flag. The IP comes from NetworkMonitor's callback for the same type when one
 * exists, and is left unset otherwise.
 */
package com.android.linkboost.multi;

import BrileRa.MetricPhyEvent;

import android.content.Context;

public class PhyInterfaceState {
    public boolean master;
    public int networkType;

    public PhyInterfaceState(int networkType) {
        this.networkType = networkType;
    }

    public void reportUp() {
        MetricPhyEvent phyEvent = new MetricPhyEvent();
        phyEvent.setNetworkType(networkType);
        phyEvent.setStatus(true);
        NetworkMonitor networkMonitor = NetworkMonitor.peekInstance();
        BasicNetworkCallback networkCallback = networkMonitor.getNetworkInfo(networkType);
        if (networkCallback != null) {
            phyEvent.setIp(networkCallback.getIp());
        }
        // The ifName field gets the network type as decimal text, so type 2 sends "2".
        phyEvent.setIfName(String.valueOf(networkType));
        phyEvent.setIsMaster(isMaster());
        MetricNative.sendMetricPhyEvent(phyEvent);
    }

    /**
     * Same steps as reportUp except that status is false. The IP is still copied, so after onLost
     * the report carries the empty string that onLost stored.
     */
    public void reportDown() {
        MetricPhyEvent phyEvent = new MetricPhyEvent();
        phyEvent.setNetworkType(networkType);
        phyEvent.setStatus(false);
        NetworkMonitor networkMonitor = NetworkMonitor.peekInstance();
        BasicNetworkCallback networkCallback = networkMonitor.getNetworkInfo(networkType);
        if (networkCallback != null) {
            phyEvent.setIp(networkCallback.getIp());
        }
        phyEvent.setIfName(String.valueOf(networkType));
        phyEvent.setIsMaster(isMaster());
        MetricNative.sendMetricPhyEvent(phyEvent);
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public void onAttach(Context context) {
    }

    public void onDetach(Context context) {
    }
}
