package com.android.linkboost.multi;

import android.net.LinkAddress;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class IpUtil {

    /**
     * The first IPv4 address of the link as text; empty when there is none.
     */
    public static String getFirstIpv4Address(List<LinkAddress> addresses) {
        // A null list gives the same empty string as a list with no IPv4 address.
        if (addresses != null) {
            for (LinkAddress address : addresses) {
                if (address.getAddress() instanceof Inet4Address) {
                    return address.getAddress().getHostAddress();
                }
            }
        }
        return "";
    }

    /**
     * A local IPv4 address that is not loopback; empty when there is none.
     */
    public static String getSrcIpv4() {
        try {
            // The first match in enumeration order wins, so with several interfaces the result
            // depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the search, and the method returns the empty string.
            e.printStackTrace();
        }
        return "";
    }
}
