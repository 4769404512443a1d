/*
 * Wraps a Go-side record of one long and one string behind an int reference number, with every
 * accessor a native call. The constructors either adopt a given number or get a fresh one from
 * __New, and both register it through Seq.trackGoRef. equals, hashCode and toString read both
 * properties back through the native getters on each call.
 */
package BrileRa;

import go.Seq;

public final class DebugProfile implements Seq.Proxy {
static { BrileRa.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Adopts a number the caller already holds and skips __New; refnum is final, so this handle
     * stays bound to that one number.
     */
    public DebugProfile(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    public DebugProfile() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    private static native int __New();

    public final native long getLatestRttSampleInterval();
    public final native void setLatestRttSampleInterval(long v);

    public final native String getExtendConfig();
    public final native void setExtendConfig(String v);

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DebugProfile)) {
            return false;
        }
        DebugProfile that = (DebugProfile)o;
        long thisLatestRttSampleInterval = this.getLatestRttSampleInterval();
        long thatLatestRttSampleInterval = that.getLatestRttSampleInterval();
        if (thisLatestRttSampleInterval != thatLatestRttSampleInterval) {
            return false;
        }
        String thisExtendConfig = this.getExtendConfig();
        String thatExtendConfig = that.getExtendConfig();
        if (thisExtendConfig == null) {
            if (thatExtendConfig != null) {
                return false;
            }
        } else if (!thisExtendConfig.equals(thatExtendConfig)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {new Long(getLatestRttSampleInterval()), getExtendConfig()});
    }

    /**
     * Every field is followed by a comma, the last one included, and a null string prints as null,
     * e.g. DebugProfile{LatestRttSampleInterval:5,ExtendConfig:null,}.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DebugProfile").append("{");
        b.append("LatestRttSampleInterval:").append(getLatestRttSampleInterval()).append(",");
        b.append("ExtendConfig:").append(getExtendConfig()).append(",");
        return b.append("}").toString();
    }
}
