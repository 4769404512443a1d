/*
 * Wraps a native object with one string field, Addr, that is reached through the reference number
 * registered with Seq, and gives it value equality, hashing and a text form.
 */
package BrileRa;

import go.Seq;

public final class Prtt implements Seq.Proxy {
    static {
        BrileRa.touch();
    }
    
    public Prtt() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    public Prtt(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public final native String getAddr();
    public final native void setAddr(String v);
    
    /**
     * Two wrappers are equal when both Addr values are null or String.equals holds; reference
     * numbers play no part.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Prtt)) {
            return false;
        }
        Prtt that = (Prtt)o;
        String this_Addr = this.getAddr();
        String that_Addr = that.getAddr();
        if (this_Addr == null) {
            if (that_Addr != null) {
                return false;
            }
        } else if (!this_Addr.equals(that_Addr)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            getAddr()
        });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Prtt").append("{");
        b.append("Addr:").append(getAddr()).append(",");
        return b.append("}").toString();
    }
    
}
