/*
 * Wraps a native config object by refnum and exposes no fields, so it treats every instance as
 * equal to every other.
 */
package BrileRa;

import go.Seq;

// MetricUserConfig 用户自定义的指标性能采集相关的配置
public final class MetricUserConfig implements Seq.Proxy {
	static { BrileRa.touch(); }
	
	private final int refnum;
	
	@Override public final int incRefnum() {
    	Seq.incGoRef(refnum, this);
    	return refnum;
    }
	
	public MetricUserConfig(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
	
	public MetricUserConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof MetricUserConfig)) {
			return false;
		}
		MetricUserConfig that = (MetricUserConfig)o;
		// Use Go-style equality, not Java equality.
		return true;
	}
	
	/**
	 * Arrays.hashCode of an empty array is 1, so each instance hashes to 1.
	 */
	@Override public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {});
	}
	
	/**
	 * Yields MetricUserConfig{} for each instance.
	 */
	@Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MetricUserConfig").append("{");
        return b.append("}").toString();
	}
}
