/*
 * Exposes one double and five long properties of a Go value through native accessors. The
 * reference number is final, comes from the caller or from __New, and is registered through
 * Seq.trackGoRef. Nothing is cached in Java: each getter crosses into native code, and equals,
 * hashCode and toString call all six getters in declaration order.
 */
package BrileRa;

import go.Seq;

public final class EnableAccConfig implements Seq.Proxy {
static { BrileRa.touch(); }

    private final int refnum;

    /**
     * Returns the held refnum after incGoRef, so repeated calls always hand out the same number.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public EnableAccConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public EnableAccConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native double getLossRate();
    public final native void setLossRate(double v);

    public final native long getQuicRTT();
    public final native void setQuicRTT(long v);

    public final native long getAvgRTT();
    public final native void setAvgRTT(long v);

    public final native long getJitterRTT();
    public final native void setJitterRTT(long v);

    public final native long getMdevRTT();
    public final native void setMdevRTT(long v);

    public final native long getMaxRTT();
    public final native void setMaxRTT(long v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EnableAccConfig)) {
            return false;
        }
        EnableAccConfig that = (EnableAccConfig)o;
        double thisLossRate = this.getLossRate();
        double thatLossRate = that.getLossRate();
        // Doubles are compared with !=, so a NaN loss rate on either side ends the check with
        // false and the RTT getters below are never called.
        if (thisLossRate != thatLossRate) {
            return false;
        }
        long thisQuicRTT = this.getQuicRTT();
        long thatQuicRTT = that.getQuicRTT();
        if (thisQuicRTT != thatQuicRTT) {
            return false;
        }
        long thisAvgRTT = this.getAvgRTT();
        long thatAvgRTT = that.getAvgRTT();
        if (thisAvgRTT != thatAvgRTT) {
            return false;
        }
        long thisJitterRTT = this.getJitterRTT();
        long thatJitterRTT = that.getJitterRTT();
        if (thisJitterRTT != thatJitterRTT) {
            return false;
        }
        long thisMdevRTT = this.getMdevRTT();
        long thatMdevRTT = that.getMdevRTT();
        if (thisMdevRTT != thatMdevRTT) {
            return false;
        }
        long thisMaxRTT = this.getMaxRTT();
        long thatMaxRTT = that.getMaxRTT();
        if (thisMaxRTT != thatMaxRTT) {
            return false;
        }
        return true;
    }

    /**
     * Wraps the double in Double and the longs in Long so Arrays.hashCode combines their own
     * hashes in a fixed order; reordering the array changes every hash without affecting equals.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {new Double(getLossRate()), new Long(getQuicRTT()), new Long(getAvgRTT()), new Long(getJitterRTT()), new Long(getMdevRTT()), new Long(getMaxRTT())});
    }

    /**
     * Each field is written as Name:value followed by a comma, including the last, so a zero
     * MaxRTT ends the text with MaxRTT:0,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EnableAccConfig").append("{");
        b.append("LossRate:").append(getLossRate()).append(",");
        b.append("QuicRTT:").append(getQuicRTT()).append(",");
        b.append("AvgRTT:").append(getAvgRTT()).append(",");
        b.append("JitterRTT:").append(getJitterRTT()).append(",");
        b.append("MdevRTT:").append(getMdevRTT()).append(",");
        b.append("MaxRTT:").append(getMaxRTT()).append(",");
        return b.append("}").toString();
    }
}
