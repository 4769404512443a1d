/*
 * Holds active-probe settings in a native object addressed by refnum: two probe intervals and the
 * minimum time before probe points are chosen. All access goes through native getters and setters,
 * and equality compares the three values.
 */
package BrileRa;

import go.Seq;

// MsgProbeConfig 配置主动探测相关信息
public final class MsgProbeConfig implements Seq.Proxy {
	static { BrileRa.touch(); }
	
	private final int refnum;
	
	@Override public final int incRefnum() {
    	Seq.incGoRef(refnum, this);
    	return refnum;
    }
	
	public MsgProbeConfig(int refnum) { Seq.trackGoRef(refnum, this); this.refnum = refnum; }
	
	/**
	 * Creates the native object first so that refnum exists when tracking registers it.
	 */
	public MsgProbeConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
	
	private static native int __New();
	
	// 快速主动探测时间间隔
	public final native long getFastProbeInterval();
	public final native void setFastProbeInterval(long fastProbeInterval);
	
	// 常规主动探测时间间隔
	public final native long getNormalProbeInterval();
	public final native void setNormalProbeInterval(long normalProbeInterval);
	
	// 开始选取探测点的最小时间
	public final native long getMinTimeForSelectProbePoint();
	public final native void setMinTimeForSelectProbePoint(long minTimeForSelectProbePoint);
	
	/**
	 * Two configs are equal when all three values match, whichever native objects they wrap.
	 */
	@Override public boolean equals(Object o) {
		if (o == null || !(o instanceof MsgProbeConfig)) {
			return false;
		}
		MsgProbeConfig that = (MsgProbeConfig)o;
		// Use Go-style equality, not Java equality.
		if (this.getFastProbeInterval() != that.getFastProbeInterval()) { return false; }
		if (this.getNormalProbeInterval() != that.getNormalProbeInterval()) { return false; }
		if (this.getMinTimeForSelectProbePoint() != that.getMinTimeForSelectProbePoint()) { return false; }
		return true;
	}
	
	@Override public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {getFastProbeInterval(), getNormalProbeInterval(), getMinTimeForSelectProbePoint()});
	}
	
	/**
	 * Prints, for example,
	 * MsgProbeConfig{FastProbeInterval:1,NormalProbeInterval:5,MinTimeForSelectProbePoint:10,}.
	 */
	@Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MsgProbeConfig").append("{");
        b.append("FastProbeInterval:").append(getFastProbeInterval()).append(",");
        b.append("NormalProbeInterval:").append(getNormalProbeInterval()).append(",");
        b.append("MinTimeForSelectProbePoint:").append(getMinTimeForSelectProbePoint()).append(",");
        return b.append("}").toString();
	}
}
