/*
 * Mirrors a Go value with two longs, a boolean and two strings, reached by native getters and
 * setters on a final reference number. The number comes from the caller or from __New and is
 * recorded with Seq.trackGoRef in either constructor. Fields and comparison logic match
 * DisableAccEvent's, with an extra MetricEvents string that also takes part in equality, hashing
 * and toString.
 */
package BrileRa;

import go.Seq;

public final class EnableAccEvent implements Seq.Proxy {
static { BrileRa.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Used when a number already exists; no native allocation happens here, only tracking through
     * Seq.
     */
    public EnableAccEvent(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public EnableAccEvent() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native long getAccMode();
    public final native void setAccMode(long v);

    public final native boolean getMandatory();
    public final native void setMandatory(boolean v);

    public final native long getCode();
    public final native void setCode(long v);

    public final native String getReason();
    public final native void setReason(String v);

    public final native String getMetricEvents();
    public final native void setMetricEvents(String v);

    /**
     * Fields are checked in the order AccMode, Mandatory, Code, Reason, MetricEvents and the
     * method returns at the first difference, so an AccMode mismatch costs only two native calls.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof EnableAccEvent)) {
            return false;
        }
        EnableAccEvent that = (EnableAccEvent)o;
        long thisAccMode = this.getAccMode();
        long thatAccMode = that.getAccMode();
        if (thisAccMode != thatAccMode) {
            return false;
        }
        boolean thisMandatory = this.getMandatory();
        boolean thatMandatory = that.getMandatory();
        if (thisMandatory != thatMandatory) {
            return false;
        }
        long thisCode = this.getCode();
        long thatCode = that.getCode();
        if (thisCode != thatCode) {
            return false;
        }
        String thisReason = this.getReason();
        String thatReason = that.getReason();
        if (thisReason == null) {
            if (thatReason != null) {
                return false;
            }
        } else if (!thisReason.equals(thatReason)) {
            return false;
        }
        String thisMetricEvents = this.getMetricEvents();
        String thatMetricEvents = that.getMetricEvents();
        // Same null rule as Reason: both null is a match, exactly one null is a mismatch, and
        // otherwise String.equals compares content.
        if (thisMetricEvents == null) {
            if (thatMetricEvents != null) {
                return false;
            }
        } else if (!thisMetricEvents.equals(thatMetricEvents)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {new Long(getAccMode()), new Boolean(getMandatory()), new Long(getCode()), getReason(), getMetricEvents()});
    }

    /**
     * Null strings print as the text null, e.g. Reason:null, because StringBuilder.append renders
     * a null String that way.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("EnableAccEvent").append("{");
        b.append("AccMode:").append(getAccMode()).append(",");
        b.append("Mandatory:").append(getMandatory()).append(",");
        b.append("Code:").append(getCode()).append(",");
        b.append("Reason:").append(getReason()).append(",");
        b.append("MetricEvents:").append(getMetricEvents()).append(",");
        return b.append("}").toString();
    }
}
