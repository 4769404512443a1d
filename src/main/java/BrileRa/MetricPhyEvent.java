/*
 * Describes one physical interface event, made up of a master flag, interface name, status, IP and
 * network type, each held in a native object reached through refnum. It follows the same wrapping
 * and value-equality scheme as MetricOutput, and BrileRa.sendMpMetricPhyEvent takes it.
 */
package BrileRa;

import go.Seq;

// MetricPhyEvent 物理接口事件
public final class MetricPhyEvent implements Seq.Proxy {
	static { BrileRa.touch(); }
	
	private final int refnum;
	
	@Override public final int incRefnum() {
    	Seq.incGoRef(refnum, this);
    	return refnum;
    }
	
	public MetricPhyEvent(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
	
	/**
	 * Allocates a new native event and then registers refnum for tracking.
	 */
	public MetricPhyEvent() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native boolean getIsMaster();
	public final native void setIsMaster(boolean b);
	
	public final native String getIfName();
	public final native void setIfName(String s);
	
	public final native boolean getStatus();
	public final native void setStatus(boolean b);
	
	public final native String getIp();
	public final native void setIp(String s);
	
	public final native long getNetworkType();
	public final native void setNetworkType(long networkType);
	
	/**
	 * Equal when both flags, the network type and both strings match; an IfName or Ip of null
	 * matches only null.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof MetricPhyEvent)) {
			return false;
		}
		MetricPhyEvent that = (MetricPhyEvent)o;
		// Use Go-style equality, not Java equality.
		if (this.getIsMaster() != that.getIsMaster()) { return false; }
		if (this.getIfName() == null) {
			if (that.getIfName() != null) {
				return false;
			}
		} else if (!this.getIfName().equals(that.getIfName())) {
			return false;
		}
		if (this.getStatus() != that.getStatus()) { return false; }
		if (this.getIp() == null) {
			if (that.getIp() != null) {
				return false;
			}
		} else if (!this.getIp().equals(that.getIp())) {
			return false;
		}
		if (this.getNetworkType() != that.getNetworkType()) { return false; }
		return true;
	}
	
	@Override public int hashCode() {
		// The booleans and the long are boxed into the array, so their Boolean and Long hash codes
		// feed the result.
		return java.util.Arrays.hashCode(new Object[] {getIsMaster(), getIfName(), getStatus(), getIp(), getNetworkType()});
	}
	
	/**
	 * For example MetricPhyEvent{IsMaster:true,IfName:wlan0,Status:false,Ip:null,NetworkType:2,}.
	 */
	@Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MetricPhyEvent").append("{");
        b.append("IsMaster:").append(getIsMaster()).append(",");
        b.append("IfName:").append(getIfName()).append(",");
        b.append("Status:").append(getStatus()).append(",");
        b.append("Ip:").append(getIp()).append(",");
        b.append("NetworkType:").append(getNetworkType()).append(",");
        return b.append("}").toString();
	}
}
