/*
 * Holds four long settings and one double on the Go side, reached only through native getters and
 * setters. A new handle either wraps a number passed in or asks __New for one, and in both cases
 * registers it with Seq.trackGoRef before it is returned to the caller. Equality, hashing and the
 * text form each re-read all five properties natively, always in declaration order.
 */
package BrileRa;

import go.Seq;

public final class DisableAccConfig implements Seq.Proxy {
static { BrileRa.touch(); }

    private final int refnum;

    /**
     * Seq.Proxy hook: passes the number and this handle to Seq.incGoRef, then returns the same
     * final number it holds rather than a new one.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public DisableAccConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public DisableAccConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native long getLossCount();
    public final native void setLossCount(long v);

    public final native long getMaxRTTCount();
    public final native void setMaxRTTCount(long v);

    public final native long getAvgRTT();
    public final native void setAvgRTT(long v);

    public final native double getToleranceRate();
    public final native void setToleranceRate(double v);

    public final native long getMinAvgRTT();
    public final native void setMinAvgRTT(long v);

    /**
     * Compares property values, not refnums, so two handles with different numbers but matching
     * fields are equal; it returns at the first mismatch and skips the remaining native reads.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DisableAccConfig)) {
            return false;
        }
        DisableAccConfig that = (DisableAccConfig)o;
        long thisLossCount = this.getLossCount();
        long thatLossCount = that.getLossCount();
        if (thisLossCount != thatLossCount) {
            return false;
        }
        long thisMaxRTTCount = this.getMaxRTTCount();
        long thatMaxRTTCount = that.getMaxRTTCount();
        if (thisMaxRTTCount != thatMaxRTTCount) {
            return false;
        }
        long thisAvgRTT = this.getAvgRTT();
        long thatAvgRTT = that.getAvgRTT();
        if (thisAvgRTT != thatAvgRTT) {
            return false;
        }
        double thisToleranceRate = this.getToleranceRate();
        double thatToleranceRate = that.getToleranceRate();
        // Primitive != on doubles: a NaN tolerance rate on either side makes the objects unequal,
        // while 0.0 and -0.0 count as the same.
        if (thisToleranceRate != thatToleranceRate) {
            return false;
        }
        long thisMinAvgRTT = this.getMinAvgRTT();
        long thatMinAvgRTT = that.getMinAvgRTT();
        if (thisMinAvgRTT != thatMinAvgRTT) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {new Long(getLossCount()), new Long(getMaxRTTCount()), new Long(getAvgRTT()), new Double(getToleranceRate()), new Long(getMinAvgRTT())});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DisableAccConfig").append("{");
        b.append("LossCount:").append(getLossCount()).append(",");
        b.append("MaxRTTCount:").append(getMaxRTTCount()).append(",");
        b.append("AvgRTT:").append(getAvgRTT()).append(",");
        b.append("ToleranceRate:").append(getToleranceRate()).append(",");
        b.append("MinAvgRTT:").append(getMinAvgRTT()).append(",");
        return b.append("}").toString();
    }
}
