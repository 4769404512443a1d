/*
 * Base for plugins that request and release a network; the context goes unused.
 */
package com.android.linkboost.multi;

import android.content.Context;

public abstract class MpNetworkPlugin {
    public MpNetworkPlugin(Context context) {

    }

    public abstract void requestNetwork();

    public abstract void releaseNetwork();
}
