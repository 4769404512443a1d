/*
 * Represents a Go value with two longs, two booleans and a nullable string, exposed through native
 * getters and setters on a final reference number. Both constructors register that number with
 * Seq.trackGoRef, one after adopting the caller's number and one after obtaining it from __New.
 * equals, hashCode and toString each read the five properties afresh, from getMode through
 * getSocksProxyServer in declaration order.
 */
package BrileRa;

import go.Seq;

public final class MetricAccEvent implements Seq.Proxy {
static { BrileRa.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public MetricAccEvent(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public MetricAccEvent() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native long getMode();
    public final native void setMode(long v);

    public final native boolean getStatus();
    public final native void setStatus(boolean v);

    public final native long getNetworkType();
    public final native void setNetworkType(long v);

    public final native boolean getEnableSocksProxy();
    public final native void setEnableSocksProxy(boolean v);

    public final native String getSocksProxyServer();
    public final native void setSocksProxyServer(String v);

    /**
     * Equal means all five properties match, regardless of refnum; SocksProxyServer is compared
     * last, so a null there matters only once the other four agree.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof MetricAccEvent)) {
            return false;
        }
        MetricAccEvent that = (MetricAccEvent)o;
        long thisMode = this.getMode();
        long thatMode = that.getMode();
        if (thisMode != thatMode) {
            return false;
        }
        boolean thisStatus = this.getStatus();
        boolean thatStatus = that.getStatus();
        if (thisStatus != thatStatus) {
            return false;
        }
        long thisNetworkType = this.getNetworkType();
        long thatNetworkType = that.getNetworkType();
        if (thisNetworkType != thatNetworkType) {
            return false;
        }
        boolean thisEnableSocksProxy = this.getEnableSocksProxy();
        boolean thatEnableSocksProxy = that.getEnableSocksProxy();
        // EnableSocksProxy and SocksProxyServer are compared separately, so a handle with the flag
        // false and a server string set differs from one with the flag false and a null server.
        if (thisEnableSocksProxy != thatEnableSocksProxy) {
            return false;
        }
        String thisSocksProxyServer = this.getSocksProxyServer();
        String thatSocksProxyServer = that.getSocksProxyServer();
        if (thisSocksProxyServer == null) {
            if (thatSocksProxyServer != null) {
                return false;
            }
        } else if (!thisSocksProxyServer.equals(thatSocksProxyServer)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {new Long(getMode()), new Boolean(getStatus()), new Long(getNetworkType()), new Boolean(getEnableSocksProxy()), getSocksProxyServer()});
    }

    /**
     * For Mode 1, Status true, NetworkType 2, EnableSocksProxy false and a null server this yields
     * MetricAccEvent{Mode:1,Status:true,NetworkType:2,EnableSocksProxy:false,SocksProxyServer:null,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MetricAccEvent").append("{");
        b.append("Mode:").append(getMode()).append(",");
        b.append("Status:").append(getStatus()).append(",");
        b.append("NetworkType:").append(getNetworkType()).append(",");
        b.append("EnableSocksProxy:").append(getEnableSocksProxy()).append(",");
        b.append("SocksProxyServer:").append(getSocksProxyServer()).append(",");
        return b.append("}").toString();
    }
}
