/*
 * Carries two longs, a boolean and a nullable string held by Go, each read or written through a
 * native method. Construction registers the reference number with Seq.trackGoRef, whether it came
 * from the caller or from __New. equals, hashCode and toString share one field order and fetch
 * fresh values on every call.
 */
package BrileRa;

import go.Seq;

public final class DisableAccEvent implements Seq.Proxy {
static { BrileRa.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public DisableAccEvent(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public DisableAccEvent() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native long getAccMode();
    public final native void setAccMode(long v);

    public final native boolean getMandatory();
    public final native void setMandatory(boolean v);

    public final native long getCode();
    public final native void setCode(long v);

    public final native String getReason();
    public final native void setReason(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DisableAccEvent)) {
            return false;
        }
        DisableAccEvent that = (DisableAccEvent)o;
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
        // A null reason equals only another null reason; otherwise String.equals decides, so case
        // and whitespace differences make the objects unequal.
        if (thisReason == null) {
            if (thatReason != null) {
                return false;
            }
        } else if (!thisReason.equals(thatReason)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Boxes each property into an array for Arrays.hashCode, which accepts the possibly null
        // reason; the hash follows live field values, so a setter call changes the hash of an
        // object already stored in a hash set or map.
        return java.util.Arrays.hashCode(new Object[] {new Long(getAccMode()), new Boolean(getMandatory()), new Long(getCode()), getReason()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DisableAccEvent").append("{");
        b.append("AccMode:").append(getAccMode()).append(",");
        b.append("Mandatory:").append(getMandatory()).append(",");
        b.append("Code:").append(getCode()).append(",");
        b.append("Reason:").append(getReason()).append(",");
        return b.append("}").toString();
    }
}
