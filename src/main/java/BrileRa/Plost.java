/*
 * Pairs an address with its loss rate inside a native object addressed by refnum; equals, hashCode
 * and toString work from those two values alone.
 */
package BrileRa;

import go.Seq;

// Plost 地址对应的丢包率
public final class Plost implements Seq.Proxy {
	static { BrileRa.touch(); }
	
	private final int refnum;
	
	@Override public final int incRefnum() {
    	Seq.incGoRef(refnum, this);
    	return refnum;
    }
	
	public Plost(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
	
	public Plost() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native String getAddr();
	public final native void setAddr(String s);
	
	public final native float getLost();
	public final native void setLost(float lost);
	
	/**
	 * Compares the address first, with null matching only null, and then the float loss value.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof Plost)) {
			return false;
		}
		Plost that = (Plost)o;
		// Use Go-style equality, not Java equality.
		if (this.getAddr() == null) {
			if (that.getAddr() != null) {
				return false;
			}
		} else if (!this.getAddr().equals(that.getAddr())) {
			return false;
		}
		if (this.getLost() != that.getLost()) { return false; }
		return true;
	}
	
	@Override public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {getAddr(), getLost()});
	}
	
	/**
	 * With a null address and a loss of 0.5, the text is Plost{Addr:null,Lost:0.5,}.
	 */
	@Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Plost").append("{");
        b.append("Addr:").append(getAddr()).append(",");
        b.append("Lost:").append(getLost()).append(",");
        return b.append("}").toString();
	}
}
