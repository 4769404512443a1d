/*
 * Plugin contract for switching a proxy on or off and reporting its server IP and SOCKS port.
 */
package com.android.linkboost.multi;

public interface AccProxyPlugin {
    void enableProxy(boolean enable);

    String getServerIp();

    int getSocksPort();
}
