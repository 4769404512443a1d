/*
 * Holds one summary of performance metrics from an evaluation inside a native object that refnum
 * identifies; each getter and setter crosses into native code. One constructor wraps an existing
 * native object, and the other allocates a new one through __New. equals, hashCode and toString
 * read every field through the getters, so each of these calls makes several native round trips.
 */
package BrileRa;

import go.Seq;

// MetricOutput 效果评估时统计性能指标汇总结果
public final class MetricOutput implements Seq.Proxy {
	static { BrileRa.touch(); }
	
	private final int refnum;
	
	@Override public final int incRefnum() {
    	Seq.incGoRef(refnum, this);
    	return refnum;
    }
	
	/**
	 * Wraps an existing native object and registers it for reference tracking.
	 */
	public MetricOutput(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
	
	/**
	 * Assigns refnum from __New before passing it to trackGoRef, since tracking needs the number.
	 */
	public MetricOutput() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	public final native long getAccMode();
	public final native void setAccMode(long accMode);
	
	public final native String getConnName();
	public final native void setConnName(String s);
	
	public final native long getIfType();
	public final native void setIfType(long ifType);
	
	public final native long getTimestamp();
	public final native void setTimestamp(long ts);
	
	public final native String getLocalAddr();
	public final native void setLocalAddr(String s);
	
	public final native String getPublicAddr();
	public final native void setPublicAddr(String s);
	
	public final native String getRemoteAddr();
	public final native void setRemoteAddr(String s);
	
	public final native long getRtt();
	public final native void setRtt(long rtt);
	
	/**
	 * Compares the eight field values rather than object identity, so wrappers of two distinct
	 * native objects can be equal; a pair of null strings counts as a match.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof MetricOutput)) {
			return false;
		}
		MetricOutput that = (MetricOutput)o;
		// Use Go-style equality, not Java equality.
		if (this.getAccMode() != that.getAccMode()) { return false; }
		if (this.getConnName() == null) {
			if (that.getConnName() != null) {
				return false;
			}
		} else if (!this.getConnName().equals(that.getConnName())) {
			return false;
		}
		if (this.getIfType() != that.getIfType()) { return false; }
		if (this.getTimestamp() != that.getTimestamp()) { return false; }
		if (this.getLocalAddr() == null) {
			if (that.getLocalAddr() != null) {
				return false;
			}
		} else if (!this.getLocalAddr().equals(that.getLocalAddr())) {
			return false;
		}
		if (this.getPublicAddr() == null) {
			if (that.getPublicAddr() != null) {
				return false;
			}
		} else if (!this.getPublicAddr().equals(that.getPublicAddr())) {
			return false;
		}
		if (this.getRemoteAddr() == null) {
			if (that.getRemoteAddr() != null) {
				return false;
			}
		} else if (!this.getRemoteAddr().equals(that.getRemoteAddr())) {
			return false;
		}
		if (this.getRtt() != that.getRtt()) { return false; }
		return true;
	}
	
	@Override public int hashCode() {
		// Hashes the same eight fields that equals compares, so equal objects get equal hashes.
		return java.util.Arrays.hashCode(new Object[] {getAccMode(), getConnName(), getIfType(), getTimestamp(), getLocalAddr(), getPublicAddr(), getRemoteAddr(), getRtt()});
	}
	
	/**
	 * Gives text like MetricOutput{AccMode:1,ConnName:null,...,Rtt:20,}, with a comma left before
	 * the closing brace and null strings printed as null.
	 */
	@Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MetricOutput").append("{");
        b.append("AccMode:").append(getAccMode()).append(",");
        b.append("ConnName:").append(getConnName()).append(",");
        b.append("IfType:").append(getIfType()).append(",");
        b.append("Timestamp:").append(getTimestamp()).append(",");
        b.append("LocalAddr:").append(getLocalAddr()).append(",");
        b.append("PublicAddr:").append(getPublicAddr()).append(",");
        b.append("RemoteAddr:").append(getRemoteAddr()).append(",");
        b.append("Rtt:").append(getRtt()).append(",");
        return b.append("}").toString();
	}
}
