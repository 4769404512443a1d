package com.android.linkboost.stubs;

import BrileRa.BestProbeAddrEvent;
import BrileRa.DebugProfile;
import BrileRa.DisableAccEvent;
import BrileRa.EnableAccEvent;
import BrileRa.MetricAccEvent;
import BrileRa.MetricOutput;
import BrileRa.MetricPhyEvent;
import BrileRa.Profile;
import BrileRa.SpeedModeRule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Go side of the core's value types (the native library is not there under
 * Robolectric): each Robolectric shadow keeps its object's fields in Java. __New hands out a fresh
 * reference, and each getter returns what its setter stored, or the Go zero value before.
 */
public class GoValueShadows {
    private static final AtomicInteger refnums = new AtomicInteger();

    public static class GoValue {
        private final Map<String, Object> fields = new HashMap<>();

        static int newRefnum() {
            return refnums.incrementAndGet();
        }

        void put(String name, Object value) {
            fields.put(name, value);
        }

        long getLong(String name) {
            return (Long) fields.getOrDefault(name, 0L);
        }

        String getString(String name) {
            return (String) fields.getOrDefault(name, "");
        }

        boolean getBool(String name) {
            return (Boolean) fields.getOrDefault(name, false);
        }
    }

    @Implements(Profile.class)
    public static class ShadowProfile extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected long getServiceMode() { return getLong("ServiceMode"); }
        @Implementation protected void setServiceMode(long v) { put("ServiceMode", v); }
        @Implementation protected String getRemoteAddr() { return getString("RemoteAddr"); }
        @Implementation protected void setRemoteAddr(String v) { put("RemoteAddr", v); }
        @Implementation protected long getPort() { return getLong("Port"); }
        @Implementation protected void setPort(long v) { put("Port", v); }
        @Implementation protected long getMode() { return getLong("Mode"); }
        @Implementation protected void setMode(long v) { put("Mode", v); }
        @Implementation protected String getAggregatedIfaces() { return getString("AggregatedIfaces"); }
        @Implementation protected void setAggregatedIfaces(String v) { put("AggregatedIfaces", v); }
        @Implementation protected long getCongestionMode() { return getLong("CongestionMode"); }
        @Implementation protected void setCongestionMode(long v) { put("CongestionMode", v); }
        @Implementation protected long getEncryptionMode() { return getLong("EncryptionMode"); }
        @Implementation protected void setEncryptionMode(long v) { put("EncryptionMode", v); }
        @Implementation protected String getToken() { return getString("Token"); }
        @Implementation protected void setToken(String v) { put("Token", v); }
        @Implementation protected long getSessionNum() { return getLong("SessionNum"); }
        @Implementation protected void setSessionNum(long v) { put("SessionNum", v); }
        @Implementation protected String getKeyID() { return getString("KeyID"); }
        @Implementation protected void setKeyID(String v) { put("KeyID", v); }
        @Implementation protected String getCipherText() { return getString("CipherText"); }
        @Implementation protected void setCipherText(String v) { put("CipherText", v); }
        @Implementation protected String getSignature() { return getString("Signature"); }
        @Implementation protected void setSignature(String v) { put("Signature", v); }
        @Implementation protected boolean getTcpDirect() { return getBool("TcpDirect"); }
        @Implementation protected void setTcpDirect(boolean v) { put("TcpDirect", v); }
        @Implementation protected boolean getUdpDirect() { return getBool("UdpDirect"); }
        @Implementation protected void setUdpDirect(boolean v) { put("UdpDirect", v); }
        @Implementation protected boolean getDnsDirect() { return getBool("DnsDirect"); }
        @Implementation protected void setDnsDirect(boolean v) { put("DnsDirect", v); }
        @Implementation protected long getMaxReconnectTimeout() { return getLong("MaxReconnectTimeout"); }
        @Implementation protected void setMaxReconnectTimeout(long v) { put("MaxReconnectTimeout", v); }
        @Implementation protected long getUdpTimeout() { return getLong("UdpTimeout"); }
        @Implementation protected void setUdpTimeout(long v) { put("UdpTimeout", v); }
        @Implementation protected boolean getMpm() { return getBool("Mpm"); }
        @Implementation protected void setMpm(boolean v) { put("Mpm", v); }
        @Implementation protected boolean getAllowPrivate() { return getBool("AllowPrivate"); }
        @Implementation protected void setAllowPrivate(boolean v) { put("AllowPrivate", v); }
        @Implementation protected String getServerName() { return getString("ServerName"); }
        @Implementation protected void setServerName(String v) { put("ServerName", v); }
        @Implementation protected boolean getEnableMultipathHandshake() { return getBool("EnableMultipathHandshake"); }
        @Implementation protected void setEnableMultipathHandshake(boolean v) { put("EnableMultipathHandshake", v); }
    }

    @Implements(DebugProfile.class)
    public static class ShadowDebugProfile extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected long getLatestRttSampleInterval() { return getLong("LatestRttSampleInterval"); }
        @Implementation protected void setLatestRttSampleInterval(long v) { put("LatestRttSampleInterval", v); }
        @Implementation protected String getExtendConfig() { return getString("ExtendConfig"); }
        @Implementation protected void setExtendConfig(String v) { put("ExtendConfig", v); }
    }

    @Implements(SpeedModeRule.class)
    public static class ShadowSpeedModeRule extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected long getPriority() { return getLong("Priority"); }
        @Implementation protected void setPriority(long v) { put("Priority", v); }
        @Implementation protected String getSrcIPCIDR() { return getString("SrcIPCIDR"); }
        @Implementation protected void setSrcIPCIDR(String v) { put("SrcIPCIDR", v); }
        @Implementation protected String getDstIPCIDR() { return getString("DstIPCIDR"); }
        @Implementation protected void setDstIPCIDR(String v) { put("DstIPCIDR", v); }
        @Implementation protected String getSrcPortRange() { return getString("SrcPortRange"); }
        @Implementation protected void setSrcPortRange(String v) { put("SrcPortRange", v); }
        @Implementation protected String getDstPortRange() { return getString("DstPortRange"); }
        @Implementation protected void setDstPortRange(String v) { put("DstPortRange", v); }
        @Implementation protected String getProto() { return getString("Proto"); }
        @Implementation protected void setProto(String v) { put("Proto", v); }
        @Implementation protected long getType() { return getLong("Type"); }
        @Implementation protected void setType(long v) { put("Type", v); }
        @Implementation protected long getMode() { return getLong("Mode"); }
        @Implementation protected void setMode(long v) { put("Mode", v); }
    }

    @Implements(MetricAccEvent.class)
    public static class ShadowMetricAccEvent extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected long getMode() { return getLong("Mode"); }
        @Implementation protected void setMode(long v) { put("Mode", v); }
        @Implementation protected boolean getStatus() { return getBool("Status"); }
        @Implementation protected void setStatus(boolean v) { put("Status", v); }
        @Implementation protected long getNetworkType() { return getLong("NetworkType"); }
        @Implementation protected void setNetworkType(long v) { put("NetworkType", v); }
        @Implementation protected boolean getEnableSocksProxy() { return getBool("EnableSocksProxy"); }
        @Implementation protected void setEnableSocksProxy(boolean v) { put("EnableSocksProxy", v); }
        @Implementation protected String getSocksProxyServer() { return getString("SocksProxyServer"); }
        @Implementation protected void setSocksProxyServer(String v) { put("SocksProxyServer", v); }
    }

    @Implements(MetricPhyEvent.class)
    public static class ShadowMetricPhyEvent extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected boolean getIsMaster() { return getBool("IsMaster"); }
        @Implementation protected void setIsMaster(boolean b) { put("IsMaster", b); }
        @Implementation protected String getIfName() { return getString("IfName"); }
        @Implementation protected void setIfName(String s) { put("IfName", s); }
        @Implementation protected boolean getStatus() { return getBool("Status"); }
        @Implementation protected void setStatus(boolean b) { put("Status", b); }
        @Implementation protected String getIp() { return getString("Ip"); }
        @Implementation protected void setIp(String s) { put("Ip", s); }
        @Implementation protected long getNetworkType() { return getLong("NetworkType"); }
        @Implementation protected void setNetworkType(long networkType) { put("NetworkType", networkType); }
    }

    @Implements(EnableAccEvent.class)
    public static class ShadowEnableAccEvent extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected long getAccMode() { return getLong("AccMode"); }
        @Implementation protected void setAccMode(long v) { put("AccMode", v); }
        @Implementation protected boolean getMandatory() { return getBool("Mandatory"); }
        @Implementation protected void setMandatory(boolean v) { put("Mandatory", v); }
        @Implementation protected long getCode() { return getLong("Code"); }
        @Implementation protected void setCode(long v) { put("Code", v); }
        @Implementation protected String getReason() { return getString("Reason"); }
        @Implementation protected void setReason(String v) { put("Reason", v); }
        @Implementation protected String getMetricEvents() { return getString("MetricEvents"); }
        @Implementation protected void setMetricEvents(String v) { put("MetricEvents", v); }
    }

    @Implements(DisableAccEvent.class)
    public static class ShadowDisableAccEvent extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected long getAccMode() { return getLong("AccMode"); }
        @Implementation protected void setAccMode(long v) { put("AccMode", v); }
        @Implementation protected boolean getMandatory() { return getBool("Mandatory"); }
        @Implementation protected void setMandatory(boolean v) { put("Mandatory", v); }
        @Implementation protected long getCode() { return getLong("Code"); }
        @Implementation protected void setCode(long v) { put("Code", v); }
        @Implementation protected String getReason() { return getString("Reason"); }
        @Implementation protected void setReason(String v) { put("Reason", v); }
    }

    @Implements(MetricOutput.class)
    public static class ShadowMetricOutput extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected long getAccMode() { return getLong("AccMode"); }
        @Implementation protected void setAccMode(long accMode) { put("AccMode", accMode); }
        @Implementation protected String getConnName() { return getString("ConnName"); }
        @Implementation protected void setConnName(String s) { put("ConnName", s); }
        @Implementation protected long getIfType() { return getLong("IfType"); }
        @Implementation protected void setIfType(long ifType) { put("IfType", ifType); }
        @Implementation protected long getTimestamp() { return getLong("Timestamp"); }
        @Implementation protected void setTimestamp(long ts) { put("Timestamp", ts); }
        @Implementation protected String getLocalAddr() { return getString("LocalAddr"); }
        @Implementation protected void setLocalAddr(String s) { put("LocalAddr", s); }
        @Implementation protected String getPublicAddr() { return getString("PublicAddr"); }
        @Implementation protected void setPublicAddr(String s) { put("PublicAddr", s); }
        @Implementation protected String getRemoteAddr() { return getString("RemoteAddr"); }
        @Implementation protected void setRemoteAddr(String s) { put("RemoteAddr", s); }
        @Implementation protected long getRtt() { return getLong("Rtt"); }
        @Implementation protected void setRtt(long rtt) { put("Rtt", rtt); }
    }

    @Implements(BestProbeAddrEvent.class)
    public static class ShadowBestProbeAddrEvent extends GoValue {
        @Implementation
        protected static int __New() {
            return newRefnum();
        }

        @Implementation protected String getProbeAddr() { return getString("ProbeAddr"); }
        @Implementation protected void setProbeAddr(String v) { put("ProbeAddr", v); }
        @Implementation protected String getMetricObject() { return getString("MetricObject"); }
        @Implementation protected void setMetricObject(String v) { put("MetricObject", v); }
    }
}
