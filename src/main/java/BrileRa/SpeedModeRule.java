/*
 * Describes one rule held in a native object: a long priority, source and destination CIDR
 * strings, source and destination port-range strings, a protocol string, and long type and mode
 * values. The Java wrapper stores only the reference number; each accessor reads or writes one
 * native field. equals and hashCode compare all eight fields by value, so rules built through
 * different wrappers can be matched or used as map keys by content.
 */
package BrileRa;

import go.Seq;

public final class SpeedModeRule implements Seq.Proxy {
    static {
        BrileRa.touch();
    }
    
    /**
     * Creates a new native rule and registers this wrapper with Seq under the returned number.
     */
    public SpeedModeRule() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    /**
     * Adopts a rule that already exists under refnum; setters called through this wrapper change
     * that shared native object.
     */
    public SpeedModeRule(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    private final int refnum;
    
    /**
     * Adds a reference through Seq.incGoRef and returns the number unchanged.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public final native long getPriority();
    public final native void setPriority(long v);
    /**
     * The CIDR, port-range and protocol strings are passed to and from native code as they are;
     * this class neither parses nor checks their format.
     */
    public final native String getSrcIPCIDR();
    public final native void setSrcIPCIDR(String v);
    public final native String getDstIPCIDR();
    public final native void setDstIPCIDR(String v);
    public final native String getSrcPortRange();
    public final native void setSrcPortRange(String v);
    public final native String getDstPortRange();
    public final native void setDstPortRange(String v);
    public final native String getProto();
    public final native void setProto(String v);
    public final native long getType();
    public final native void setType(long v);
    public final native long getMode();
    public final native void setMode(long v);
    
    /**
     * Compares Priority first, then the five strings, then Type and Mode, and stops at the first
     * difference. A null or other-typed argument returns false without any native call.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof SpeedModeRule)) {
            return false;
        }
        SpeedModeRule that = (SpeedModeRule)o;
        if (this.getPriority() != that.getPriority()) {
            return false;
        }
        String this_SrcIPCIDR = this.getSrcIPCIDR();
        String that_SrcIPCIDR = that.getSrcIPCIDR();
        if (this_SrcIPCIDR == null) {
            if (that_SrcIPCIDR != null) {
                return false;
            }
        } else if (!this_SrcIPCIDR.equals(that_SrcIPCIDR)) {
            return false;
        }
        String this_DstIPCIDR = this.getDstIPCIDR();
        String that_DstIPCIDR = that.getDstIPCIDR();
        if (this_DstIPCIDR == null) {
            if (that_DstIPCIDR != null) {
                return false;
            }
        } else if (!this_DstIPCIDR.equals(that_DstIPCIDR)) {
            return false;
        }
        String this_SrcPortRange = this.getSrcPortRange();
        String that_SrcPortRange = that.getSrcPortRange();
        if (this_SrcPortRange == null) {
            if (that_SrcPortRange != null) {
                return false;
            }
        } else if (!this_SrcPortRange.equals(that_SrcPortRange)) {
            return false;
        }
        String this_DstPortRange = this.getDstPortRange();
        String that_DstPortRange = that.getDstPortRange();
        if (this_DstPortRange == null) {
            if (that_DstPortRange != null) {
                return false;
            }
        } else if (!this_DstPortRange.equals(that_DstPortRange)) {
            return false;
        }
        String this_Proto = this.getProto();
        String that_Proto = that.getProto();
        if (this_Proto == null) {
            if (that_Proto != null) {
                return false;
            }
        } else if (!this_Proto.equals(that_Proto)) {
            return false;
        }
        if (this.getType() != that.getType()) {
            return false;
        }
        if (this.getMode() != that.getMode()) {
            return false;
        }
        return true;
    }
    
    /**
     * Hashes the same eight values in the same order that equals checks them, with a null string
     * counted as 0, which keeps equal rules on equal hashes.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            getPriority(),
            getSrcIPCIDR(),
            getDstIPCIDR(),
            getSrcPortRange(),
            getDstPortRange(),
            getProto(),
            getType(),
            getMode()
        });
    }
    
    /**
     * A rule with Priority 1, Proto "tcp" and Mode 2 prints as
     * "SpeedModeRule{Priority:1,...,Proto:tcp,...,Mode:2,}". Null strings print as null, and a
     * trailing comma precedes the brace.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SpeedModeRule").append("{");
        b.append("Priority:").append(getPriority()).append(",");
        b.append("SrcIPCIDR:").append(getSrcIPCIDR()).append(",");
        b.append("DstIPCIDR:").append(getDstIPCIDR()).append(",");
        b.append("SrcPortRange:").append(getSrcPortRange()).append(",");
        b.append("DstPortRange:").append(getDstPortRange()).append(",");
        b.append("Proto:").append(getProto()).append(",");
        b.append("Type:").append(getType()).append(",");
        b.append("Mode:").append(getMode()).append(",");
        return b.append("}").toString();
    }
    
}
