/*
 * Groups four Gson-mapped sections of measurement settings: probe timing, detection checks, and
 * the thresholds under the enableAcc and disableAcc keys. A section stays null when its key is
 * absent, and toString prints it as null. Gson builds each section through its no-argument
 * constructor, so keys missing from the JSON keep the field initialisers shown. Setters let code
 * override single values after parsing.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetricConfig {

    /**
     * All four sections are public fields, so callers may read or replace them directly without
     * the setters.
     */
    @SerializedName("probeCfg")
    @Expose
    public ProbeConfig probeCfg;

    @SerializedName("checkCfg")
    @Expose
    public CheckConfig checkCfg;

    @SerializedName("enableAcc")
    @Expose
    public EnableAccConfig enableAcc;

    @SerializedName("disableAcc")
    @Expose
    public DisableAccConfig disableAcc;

    /**
     * Field initialisers supply 200, 1000 and 1500, and a JSON value replaces one only when its
     * key is present. The first two keys are capitalised, unlike the Java names.
     */
    public static class ProbeConfig {
        @SerializedName("FastProbeInterval")
        @Expose
        public long fastProbeInterval = 200;

        @SerializedName("NormalProbeInterval")
        @Expose
        public long normalProbeInterval = 1000;

        @SerializedName("minTimeForSelectProbePoint")
        @Expose
        public long minTimeForSelectProbePoint = 1500;

        public void setFastProbeInterval(long fastProbeInterval) {
            this.fastProbeInterval = fastProbeInterval;
        }

        public void setNormalProbeInterval(long normalProbeInterval) {
            this.normalProbeInterval = normalProbeInterval;
        }

        public void setMinTimeForSelectProbePoint(long minTimeForSelectProbePoint) {
            this.minTimeForSelectProbePoint = minTimeForSelectProbePoint;
        }

        @Override
        public String toString() {
            return "ProbeCfg{" +
                    "fastProbelongerval=" + fastProbeInterval +
                    ", normalProbelongerval=" + normalProbeInterval +
                    ", minTimeForSelectProbePoint=" + minTimeForSelectProbePoint +
                    '}';
        }
    }

    /**
     * JSON keys here match the Java field names exactly. iQRAlpha is the only float among seven
     * values.
     */
    public static class CheckConfig {
        @SerializedName("quicDetectTime")
        @Expose
        public long quicDetectTime = 10000;

        @SerializedName("primaryDetectTime")
        @Expose
        public long primaryDetectTime = 60000;

        @SerializedName("secondaryDetectTime")
        @Expose
        public long secondaryDetectTime = 300000;

        @SerializedName("iQRAlpha")
        @Expose
        public float iQRAlpha = 0.75f;

        @SerializedName("minDetectCount")
        @Expose
        public long minDetectCount = 4;

        @SerializedName("maxDetectRTT")
        @Expose
        public long maxDetectRTT = 400;

        @SerializedName("detectTimeout")
        @Expose
        public long detectTimeout = 1000;

        /**
         * Each setter stores its argument as given, with no range or sign check.
         */
        public void setQuicDetectTime(long quicDetectTime) {
            this.quicDetectTime = quicDetectTime;
        }

        public void setPrimaryDetectTime(long primaryDetectTime) {
            this.primaryDetectTime = primaryDetectTime;
        }

        public void setSecondaryDetectTime(long secondaryDetectTime) {
            this.secondaryDetectTime = secondaryDetectTime;
        }

        public void setIQRAlpha(float iQRAlpha) {
            this.iQRAlpha = iQRAlpha;
        }

        public void setMinDetectCount(long minDetectCount) {
            this.minDetectCount = minDetectCount;
        }

        public void setMaxDetectRTT(long maxDetectRTT) {
            this.maxDetectRTT = maxDetectRTT;
        }

        public void setDetectTimeout(long detectTimeout) {
            this.detectTimeout = detectTimeout;
        }

        @Override
        public String toString() {
            return "CheckCfg{" +
                    "quicDetectTime=" + quicDetectTime +
                    ", primaryDetectTime=" + primaryDetectTime +
                    ", secondaryDetectTime=" + secondaryDetectTime +
                    ", iQRAlpha=" + iQRAlpha +
                    ", minDetectCount=" + minDetectCount +
                    ", maxDetectRTT=" + maxDetectRTT +
                    ", detectTimeout=" + detectTimeout +
                    '}';
        }
    }

    /**
     * Thresholds read under the enableAcc key. lossRate is a float initialised from the integer 5,
     * so it starts at 5.0.
     */
    public static class EnableAccConfig {
        @SerializedName("lossRate")
        @Expose
        public float lossRate = 5;

        /**
         * Independent of DisableAccConfig's avgRTT, which shares the JSON key but defaults to 0
         * instead of 50.
         */
        @SerializedName("avgRTT")
        @Expose
        public long avgRTT = 50;

        @SerializedName("jitterRTT")
        @Expose
        public long jitterRTT = 15;

        /**
         * Has no setter, so only JSON or direct field access moves it from 20.
         */
        @SerializedName("mdevRTT")
        @Expose
        public long mdevRTT = 20;

        @SerializedName("quicRTT")
        @Expose
        public long quicRTT = 100;

        public void setLossRate(float lossRate){
            this.lossRate = lossRate;
        }

        public void setAvgRTT(long avgRTT){
            this.avgRTT = avgRTT;
        }

        public void setJitterRTT(long jitterRTT){
            this.jitterRTT = jitterRTT;
        }

        public void setQuicRTT(long quicRTT){
            this.quicRTT = quicRTT;
        }
        @Override
        public String toString() {
            return "EnableAcc{" +
                    "lossRate=" + lossRate +
                    ", avgRTT=" + avgRTT +
                    ", jitterRTT=" + jitterRTT +
                    ", mdevRTT=" + mdevRTT +
                    ", quicRTT=" + quicRTT +
                    '}';
        }
    }

    /**
     * Has no field initialisers, so every value is 0 until JSON or a setter supplies one. For
     * example, a disableAcc object with only lossCount set leaves maxRTTCount, avgRTT,
     * toleranceRate and minAvgRTT at 0.
     */
    public static class DisableAccConfig {
        @SerializedName("lossCount")
        @Expose
        public long lossCount;

        @SerializedName("maxRTTCount")
        @Expose
        public long maxRTTCount;

        @SerializedName("avgRTT")
        @Expose
        public long avgRTT;

        @SerializedName("toleranceRate")
        @Expose
        public float toleranceRate;

        @SerializedName("minAvgRTT")
        @Expose
        public long minAvgRTT;

        public void setLossCount(long lossCount){
            this.lossCount = lossCount;
        }

        public void setMaxRTTCount(long maxRTTCount){
            this.maxRTTCount = maxRTTCount;
        }

        public void setAvgRTT(long avgRTT){
            this.avgRTT = avgRTT;
        }

        public void setToleranceRate(float toleranceRate){
            this.toleranceRate = toleranceRate;
        }

        public void setMinAvgRTT(long minAvgRTT){
            this.minAvgRTT = minAvgRTT;
        }
        @Override
        public String toString() {
            return "DisableAcc{" +
                    "lossCount=" + lossCount +
                    ", maxRTTCount=" + maxRTTCount +
                    ", avgRTT=" + avgRTT +
                    ", toleranceRate=" + toleranceRate +
                    ", minAvgRTT=" + minAvgRTT +
                    '}';
        }
    }

    /**
     * These setters replace a whole section; passing null makes toString print that section as
     * null.
     */
    public void setProbeCfg(ProbeConfig probeCfg){
        this.probeCfg = probeCfg;
    }

    public void setCheckCfg(CheckConfig checkCfg){
        this.checkCfg = checkCfg;
    }

    public void setEnableAcc(EnableAccConfig enableAcc){
        this.enableAcc = enableAcc;
    }

    public void setDisableAcc(DisableAccConfig disableAcc){
        this.disableAcc = disableAcc;
    }
    /**
     * Builds on each section's own toString, so nested values appear inline.
     */
    @Override
    public String toString() {
        return "MetricConfig{" +
                "probeCfg=" + probeCfg +
                ", checkCfg=" + checkCfg +
                ", enableAcc=" + enableAcc +
                ", disableAcc=" + disableAcc +
                '}';
    }
}
