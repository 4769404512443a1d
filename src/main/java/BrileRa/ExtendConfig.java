/*
 * Gives Java access to a Go-held record of sixteen properties, nine long, five double and two
 * boolean, with no string among them. Each property has a native getter and setter, so its value
 * lives only on the native side. The constructors set the reference number once and register it
 * with Seq.trackGoRef. equals, hashCode and toString then walk all sixteen getters in declaration
 * order.
 */
package BrileRa;

import go.Seq;

public final class ExtendConfig implements Seq.Proxy {
static { BrileRa.touch(); }

    /**
     * The only Java-side field; final, so a handle stays bound to one number for its whole life.
     */
    private final int refnum;

    /**
     * Seq.Proxy hook: passes the number and this handle to Seq.incGoRef, then returns the number
     * unchanged.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps a number supplied by the caller, skipping __New, and tracks it the same way as the
     * no-argument constructor.
     */
    public ExtendConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    /**
     * Gets a fresh number from __New before tracking, so refnum is set before any setter can be
     * called on the new handle.
     */
    public ExtendConfig() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }

    /**
     * Static and private, so only the no-argument constructor can ask the native side for a new
     * number.
     */
    private static native int __New();

    public final native long getMaxRttThreshold();
    /**
     * Setters hand the value straight to native code with no Java-side range or sign check, so
     * zero or negative values go through as given.
     */
    public final native void setMaxRttThreshold(long v);

    public final native double getMinRttFactor();
    public final native void setMinRttFactor(double v);

    public final native double getLatestRttFactor();
    public final native void setLatestRttFactor(double v);

    public final native long getMinWaitingWhenPathFailed();
    public final native void setMinWaitingWhenPathFailed(long v);

    public final native long getMinSwitchRTT();
    public final native void setMinSwitchRTT(long v);

    public final native double getSwitchTolerance();
    public final native void setSwitchTolerance(double v);

    public final native boolean getDisableAutoSwitch();
    /**
     * Boolean flags have the same native get and set pair as the numeric fields; Java holds no
     * default, and the getter returns whatever the native side reports.
     */
    public final native void setDisableAutoSwitch(boolean v);

    public final native long getMinDelayUntilLost();
    public final native void setMinDelayUntilLost(long v);

    public final native long getMaxDelayUntilFailed();
    public final native void setMaxDelayUntilFailed(long v);

    /**
     * Fraction and factor properties are doubles, and equals compares them exactly with no
     * tolerance, so a value set as 0.1 + 0.2 does not equal one set as 0.3.
     */
    public final native double getTimeReorderingFraction();
    public final native void setTimeReorderingFraction(double v);

    public final native long getMaxRttDisableAggregation();
    public final native void setMaxRttDisableAggregation(long v);

    public final native long getJitterDelay();
    public final native void setJitterDelay(long v);

    public final native long getPathIdleTimeout();
    public final native void setPathIdleTimeout(long v);

    public final native boolean getEnableSinglePathSmoothing();
    public final native void setEnableSinglePathSmoothing(boolean v);

    public final native double getDelayFactor();
    public final native void setDelayFactor(double v);

    public final native long getMaxRetryTimes();
    public final native void setMaxRetryTimes(long v);

    /**
     * Equality is by content: sixteen pairs of native reads compared in declaration order,
     * stopping at the first mismatch; two handles with different refnums but equal fields are
     * equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ExtendConfig)) {
            return false;
        }
        ExtendConfig that = (ExtendConfig)o;
        long thisMaxRttThreshold = this.getMaxRttThreshold();
        long thatMaxRttThreshold = that.getMaxRttThreshold();
        if (thisMaxRttThreshold != thatMaxRttThreshold) {
            return false;
        }
        double thisMinRttFactor = this.getMinRttFactor();
        double thatMinRttFactor = that.getMinRttFactor();
        // Double fields use primitive !=, so 0.0 equals -0.0, but a NaN in either object makes the
        // whole comparison false, even when an object is compared with itself.
        if (thisMinRttFactor != thatMinRttFactor) {
            return false;
        }
        double thisLatestRttFactor = this.getLatestRttFactor();
        double thatLatestRttFactor = that.getLatestRttFactor();
        if (thisLatestRttFactor != thatLatestRttFactor) {
            return false;
        }
        long thisMinWaitingWhenPathFailed = this.getMinWaitingWhenPathFailed();
        long thatMinWaitingWhenPathFailed = that.getMinWaitingWhenPathFailed();
        if (thisMinWaitingWhenPathFailed != thatMinWaitingWhenPathFailed) {
            return false;
        }
        long thisMinSwitchRTT = this.getMinSwitchRTT();
        long thatMinSwitchRTT = that.getMinSwitchRTT();
        if (thisMinSwitchRTT != thatMinSwitchRTT) {
            return false;
        }
        double thisSwitchTolerance = this.getSwitchTolerance();
        double thatSwitchTolerance = that.getSwitchTolerance();
        if (thisSwitchTolerance != thatSwitchTolerance) {
            return false;
        }
        boolean thisDisableAutoSwitch = this.getDisableAutoSwitch();
        boolean thatDisableAutoSwitch = that.getDisableAutoSwitch();
        if (thisDisableAutoSwitch != thatDisableAutoSwitch) {
            return false;
        }
        long thisMinDelayUntilLost = this.getMinDelayUntilLost();
        long thatMinDelayUntilLost = that.getMinDelayUntilLost();
        if (thisMinDelayUntilLost != thatMinDelayUntilLost) {
            return false;
        }
        long thisMaxDelayUntilFailed = this.getMaxDelayUntilFailed();
        long thatMaxDelayUntilFailed = that.getMaxDelayUntilFailed();
        if (thisMaxDelayUntilFailed != thatMaxDelayUntilFailed) {
            return false;
        }
        double thisTimeReorderingFraction = this.getTimeReorderingFraction();
        double thatTimeReorderingFraction = that.getTimeReorderingFraction();
        if (thisTimeReorderingFraction != thatTimeReorderingFraction) {
            return false;
        }
        long thisMaxRttDisableAggregation = this.getMaxRttDisableAggregation();
        long thatMaxRttDisableAggregation = that.getMaxRttDisableAggregation();
        if (thisMaxRttDisableAggregation != thatMaxRttDisableAggregation) {
            return false;
        }
        long thisJitterDelay = this.getJitterDelay();
        long thatJitterDelay = that.getJitterDelay();
        if (thisJitterDelay != thatJitterDelay) {
            return false;
        }
        long thisPathIdleTimeout = this.getPathIdleTimeout();
        long thatPathIdleTimeout = that.getPathIdleTimeout();
        if (thisPathIdleTimeout != thatPathIdleTimeout) {
            return false;
        }
        boolean thisEnableSinglePathSmoothing = this.getEnableSinglePathSmoothing();
        boolean thatEnableSinglePathSmoothing = that.getEnableSinglePathSmoothing();
        if (thisEnableSinglePathSmoothing != thatEnableSinglePathSmoothing) {
            return false;
        }
        double thisDelayFactor = this.getDelayFactor();
        double thatDelayFactor = that.getDelayFactor();
        if (thisDelayFactor != thatDelayFactor) {
            return false;
        }
        long thisMaxRetryTimes = this.getMaxRetryTimes();
        long thatMaxRetryTimes = that.getMaxRetryTimes();
        if (thisMaxRetryTimes != thatMaxRetryTimes) {
            return false;
        }
        // Reaching this return means all sixteen fields matched, MaxRetryTimes being the last one
        // checked.
        return true;
    }

    /**
     * Boxes all sixteen values in declaration order for Arrays.hashCode; Long, Double and Boolean
     * each supply their own hash, e.g. Boolean true contributes 1231 and false 1237. Because
     * values are read live, a setter call changes the hash of an object already used as a map key.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {new Long(getMaxRttThreshold()), new Double(getMinRttFactor()), new Double(getLatestRttFactor()), new Long(getMinWaitingWhenPathFailed()), new Long(getMinSwitchRTT()), new Double(getSwitchTolerance()), new Boolean(getDisableAutoSwitch()), new Long(getMinDelayUntilLost()), new Long(getMaxDelayUntilFailed()), new Double(getTimeReorderingFraction()), new Long(getMaxRttDisableAggregation()), new Long(getJitterDelay()), new Long(getPathIdleTimeout()), new Boolean(getEnableSinglePathSmoothing()), new Double(getDelayFactor()), new Long(getMaxRetryTimes())});
    }

    /**
     * Builds ExtendConfig{Name:value,...} with a comma after every field, the last included;
     * doubles print in Java's decimal form, so a whole value shows as 2.0.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ExtendConfig").append("{");
        b.append("MaxRttThreshold:").append(getMaxRttThreshold()).append(",");
        b.append("MinRttFactor:").append(getMinRttFactor()).append(",");
        b.append("LatestRttFactor:").append(getLatestRttFactor()).append(",");
        b.append("MinWaitingWhenPathFailed:").append(getMinWaitingWhenPathFailed()).append(",");
        b.append("MinSwitchRTT:").append(getMinSwitchRTT()).append(",");
        b.append("SwitchTolerance:").append(getSwitchTolerance()).append(",");
        b.append("DisableAutoSwitch:").append(getDisableAutoSwitch()).append(",");
        b.append("MinDelayUntilLost:").append(getMinDelayUntilLost()).append(",");
        b.append("MaxDelayUntilFailed:").append(getMaxDelayUntilFailed()).append(",");
        b.append("TimeReorderingFraction:").append(getTimeReorderingFraction()).append(",");
        b.append("MaxRttDisableAggregation:").append(getMaxRttDisableAggregation()).append(",");
        b.append("JitterDelay:").append(getJitterDelay()).append(",");
        b.append("PathIdleTimeout:").append(getPathIdleTimeout()).append(",");
        b.append("EnableSinglePathSmoothing:").append(getEnableSinglePathSmoothing()).append(",");
        b.append("DelayFactor:").append(getDelayFactor()).append(",");
        b.append("MaxRetryTimes:").append(getMaxRetryTimes()).append(",");
        return b.append("}").toString();
    }
}
