/*
 * Carries detection settings in a native object reached through refnum: three timings, an IQR
 * factor, a minimum count, an RTT ceiling and a timeout. Getters and setters go straight to native
 * code, while equals, hashCode and toString compare, hash and print all seven values.
 */
package BrileRa;

import go.Seq;

// MsgCheckConfig 检测相关的配置
public final class MsgCheckConfig implements Seq.Proxy {
	static { BrileRa.touch(); }
	
	private final int refnum;
	
	@Override public final int incRefnum() {
    	Seq.incGoRef(refnum, this);
    	return refnum;
    }
	
	public MsgCheckConfig(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
	
	/**
	 * Allocates a new native config, then registers its refnum.
	 */
	public MsgCheckConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	
	public final native long getQuicDetectTime();
	public final native void setQuicDetectTime(long quicDetectTime);
	
	public final native long getPrimaryDetectTime();
	public final native void setPrimaryDetectTime(long primaryDetectTime);
	
	public final native long getSecondaryDetectTime();
	public final native void setSecondaryDetectTime(long secondaryDetectTime);
	
	/**
	 * The only double field; equals compares it with !=, so 1.5 matches 1.5 but any bit-level
	 * difference does not.
	 */
	public final native double getIQRAlpha();
	public final native void setIQRAlpha(double iqrAlpha);
	
	public final native long getMinDetectCount();
	public final native void setMinDetectCount(long minDetectCount);
	
	public final native long getMaxDetectRTT();
	public final native void setMaxDetectRTT(long maxDetectRtt);
	
	public final native long getDetectTimeout();
	public final native void setDetectTimeout(long detectTimeout);
	
	/**
	 * Compares field by field; the first differing field returns false, so the later getters are
	 * not called.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof MsgCheckConfig)) {
			return false;
		}
		MsgCheckConfig that = (MsgCheckConfig)o;
		// Use Go-style equality, not Java equality.
		if (this.getQuicDetectTime() != that.getQuicDetectTime()) { return false; }
		if (this.getPrimaryDetectTime() != that.getPrimaryDetectTime()) { return false; }
		if (this.getSecondaryDetectTime() != that.getSecondaryDetectTime()) { return false; }
		if (this.getIQRAlpha() != that.getIQRAlpha()) { return false; }
		if (this.getMinDetectCount() != that.getMinDetectCount()) { return false; }
		if (this.getMaxDetectRTT() != that.getMaxDetectRTT()) { return false; }
		if (this.getDetectTimeout() != that.getDetectTimeout()) { return false; }
		return true;
	}
	
	@Override public int hashCode() {
		// Boxes the six longs and the double so Arrays.hashCode combines them in declaration
		// order.
		return java.util.Arrays.hashCode(new Object[] {getQuicDetectTime(), getPrimaryDetectTime(), getSecondaryDetectTime(), getIQRAlpha(), getMinDetectCount(), getMaxDetectRTT(), getDetectTimeout()});
	}
	
	/**
	 * Prints like MsgCheckConfig{QuicDetectTime:100,...,IQRAlpha:1.5,...,DetectTimeout:3000,},
	 * keeping the trailing comma before the brace.
	 */
	@Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MsgCheckConfig").append("{");
        b.append("QuicDetectTime:").append(getQuicDetectTime()).append(",");
        b.append("PrimaryDetectTime:").append(getPrimaryDetectTime()).append(",");
        b.append("SecondaryDetectTime:").append(getSecondaryDetectTime()).append(",");
        b.append("IQRAlpha:").append(getIQRAlpha()).append(",");
        b.append("MinDetectCount:").append(getMinDetectCount()).append(",");
        b.append("MaxDetectRTT:").append(getMaxDetectRTT()).append(",");
        b.append("DetectTimeout:").append(getDetectTimeout()).append(",");
        return b.append("}").toString();
	}
}
