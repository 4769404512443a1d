/*
 * Adapts a PhyInterfaceState to the LinkMetric interface: start and stop send up and down reports,
 * setActive sets the master flag, and attach and detach pass straight through. A null state turns
 * every forwarded call into a no-op. The extra flag lives only here, and BaseTracker reads it to
 * choose which trackers to stop or resume.
 */
package com.android.linkboost.multi;

import android.content.Context;

public class DelegatingListener implements LinkMetric {
    public PhyInterfaceState state;
    public boolean extra;

    public DelegatingListener(PhyInterfaceState state) {
        this.state = state;
    }

    @Override
    public void start() {
        if (state != null) {
            state.reportUp();
        }
    }

    @Override
    public void stop() {
        if (state != null) {
            state.reportDown();
        }
    }

    @Override
    public void setActive(boolean enable) {
        if (state != null) {
            state.setMaster(enable);
        }
    }

    @Override
    public boolean isExtra() {
        return extra;
    }

    @Override
    public void setExtra(boolean extra) {
        this.extra = extra;
    }

    @Override
    public void onAttach(Context context) {
        if (state != null) state.onAttach(context);
    }

    @Override
    public void onDetach(Context context) {
        if (state != null) state.onDetach(context);
    }
}
