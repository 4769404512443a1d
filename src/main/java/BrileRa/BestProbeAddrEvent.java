package BrileRa;

import go.Seq;

/**
 * Java handle for a value that lives on the Go side. The object keeps only its reference number,
 * and every property read or write is a native call. Loading the class runs
 * BrileRa.touch() before any constructor or native method here can run.
 */
public final class BestProbeAddrEvent implements Seq.Proxy {
static { BrileRa.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a Go value that already exists. trackGoRef ties that reference to this proxy.
     */
    public BestProbeAddrEvent(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Creates a fresh Go value through __New and tracks it the same way.
     */
    public BestProbeAddrEvent() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native String getProbeAddr();
    public final native void setProbeAddr(String v);

    public final native String getMetricObject();
    public final native void setMetricObject(String v);

    /**
     * Equality is by field values, not by refnum, so proxies over two different Go values can be
     * equal. A null string matches only null.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BestProbeAddrEvent)) {
            return false;
        }
        BestProbeAddrEvent that = (BestProbeAddrEvent)o;
        String thisProbeAddr = this.getProbeAddr();
        String thatProbeAddr = that.getProbeAddr();
        if (thisProbeAddr == null) {
            if (thatProbeAddr != null) {
                return false;
            }
        } else if (!thisProbeAddr.equals(thatProbeAddr)) {
            return false;
        }
        String thisMetricObject = this.getMetricObject();
        String thatMetricObject = that.getMetricObject();
        if (thisMetricObject == null) {
            if (thatMetricObject != null) {
                return false;
            }
        } else if (!thisMetricObject.equals(thatMetricObject)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // A null field hashes as 0, so with both fields null the result is 31*31 = 961.
        return java.util.Arrays.hashCode(new Object[] {getProbeAddr(), getMetricObject()});
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BestProbeAddrEvent").append("{");
        b.append("ProbeAddr:").append(getProbeAddr()).append(",");
        b.append("MetricObject:").append(getMetricObject()).append(",");
        return b.append("}").toString();
    }
}
