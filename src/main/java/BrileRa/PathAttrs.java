/*
 * Wraps a native path-attribute object holding a single priority, which is read and written
 * through native calls and is the only value compared.
 */
package BrileRa;

import go.Seq;

public final class PathAttrs implements Seq.Proxy {
	static { BrileRa.touch(); }
	
	private final int refnum;
	
	@Override public final int incRefnum() {
    	Seq.incGoRef(refnum, this);
    	return refnum;
    }
	
	public PathAttrs(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
	
	public PathAttrs() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native long getPriority();
	public final native void setPriority(long priority);
	
	/**
	 * Two PathAttrs with the same priority are equal, even if they wrap different native objects.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof PathAttrs)) {
			return false;
		}
		PathAttrs that = (PathAttrs)o;
		// Use Go-style equality, not Java equality.
		if (this.getPriority() != that.getPriority()) { return false; }
		return true;
	}
	
	@Override public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {getPriority()});
	}
	
	/**
	 * A priority of 5 prints as PathAttrs{Priority:5,}.
	 */
	@Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PathAttrs").append("{");
        b.append("Priority:").append(getPriority()).append(",");
        return b.append("}").toString();
	}
}
