/*
 * Wraps a native object holding a single float, Opt, reached through its reference number, and
 * gives it value equality, hashing and a text form.
 */
package BrileRa;

import go.Seq;

public final class Stat implements Seq.Proxy {
    static {
        BrileRa.touch();
    }
    
    public Stat() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    public Stat(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public final native float getOpt();
    public final native void setOpt(float v);
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Stat)) {
            return false;
        }
        Stat that = (Stat)o;
        // The floats are compared with !=, so only exactly equal values match.
        if (this.getOpt() != that.getOpt()) {
            return false;
        }
        return true;
    }
    
    /**
     * Boxes Opt as a Float inside a one-element array before hashing.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            getOpt()
        });
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Stat").append("{");
        // An Opt of 1.5 gives "Stat{Opt:1.5,}".
        b.append("Opt:").append(getOpt()).append(",");
        return b.append("}").toString();
    }
    
}
