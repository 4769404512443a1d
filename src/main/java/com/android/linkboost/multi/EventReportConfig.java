/*
 * Holds the switches and numeric thresholds for abnormal-event reporting and escape, filled from
 * JSON through Gson annotations. Each @SerializedName gives the JSON key. @Expose marks the field
 * for Gson setups that skip unannotated fields. The nested DynamicThresholdConfig carries defaults
 * for any threshold key the JSON leaves out.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Configuration of abnormal event reporting and escape.
 */
public class EventReportConfig {
    /**
     * A Java boolean field starts as false, so both switches read false whenever their keys are
     * absent from the JSON.
     */
    @SerializedName("abnormal_event_report_enable")
    @Expose
    private boolean abnormalEventReportEnable;

    @SerializedName("abnormal_event_escape_enable")
    @Expose
    private boolean abnormalEventEscapeEnable;

    /**
     * Stays null when the JSON has no dynamic_threshold_config object, so callers of
     * getDynamicThresholdConfig must handle a null result.
     */
    @SerializedName("dynamic_threshold_config")
    @Expose
    private DynamicThresholdConfig dynamicThresholdConfig;

    /**
     * @return Whether abnormal event escape is enabled
     */
    public boolean isAbnormalEventEscapeEnable() {
        return abnormalEventEscapeEnable;
    }

    /**
     * @return Whether abnormal event reporting is enabled
     */
    public boolean isAbnormalEventReportEnable() {
        return abnormalEventReportEnable;
    }

    /**
     * @return Dynamic threshold configuration for abnormal event reporting/escapes
     */
    public DynamicThresholdConfig getDynamicThresholdConfig() {
        return dynamicThresholdConfig;
    }

    /**
     * Gson creates this through its implicit no-argument constructor, which runs the field
     * initializers. A threshold missing from the JSON therefore keeps its default, and only keys
     * that are present overwrite values.
     */
    public static class DynamicThresholdConfig {
        @SerializedName("packet_loss_count")
        @Expose
        public int packetLossCount = 4;

        @SerializedName("max_rtt_count")
        @Expose
        public int maxRttCount = 4;

        /**
         * maxRtt and the other RTT thresholds are long, while the two counts above and the two
         * acc_benchmark values are int, so JSON values must fit those types.
         */
        @SerializedName("max_rtt")
        @Expose
        public long maxRtt = 400;

        /**
         * 60 * 1000 is a constant expression worth 60000. A JSON value replaces the whole product,
         * not either factor.
         */
        @SerializedName("escape_window_time")
        @Expose
        public long escapeWindowTime = 60 * 1000;

        @SerializedName("acc_benchmark_rtt")
        @Expose
        public int accBenchmarkRtt = 66;

        @SerializedName("acc_benchmark_rtt_diff")
        @Expose
        public int accBenchmarkRttDiff = 10;

        /**
         * As above, 5 * 1000 yields 5000 unless stable_measure_time is present in the JSON.
         */
        @SerializedName("stable_measure_time")
        @Expose
        public long stableMeasureTime = 5 * 1000;

        @SerializedName("acc_avg_rtt_exception")
        @Expose
        public long accAvgRttException = 130;

        /**
         * The five sla1 case defaults rise 40, 45, 55, 95, 150. This class does not check that
         * order, so JSON may supply them in any order.
         */
        @SerializedName("sla1_case1_rtt")
        @Expose
        public long sla1Case1Rtt = 40;

        @SerializedName("sla1_case2_rtt")
        @Expose
        public long sla1Case2Rtt = 45;

        @SerializedName("sla1_case3_rtt")
        @Expose
        public long sla1Case3Rtt = 55;

        @SerializedName("sla1_case4_rtt")
        @Expose
        public long sla1Case4Rtt = 95;

        @SerializedName("sla1_case5_rtt")
        @Expose
        public long sla1Case5Rtt = 150;

        @SerializedName("sla2_rtt")
        @Expose
        public long sla2Rtt = 50;

        /**
         * @return Packet loss count
         */
        public int getPacketLossCount() {
            return packetLossCount;
        }

        /**
         * @return Maximum RTT count
         */
        public int getMaxRttCount() {
            return maxRttCount;
        }

        /**
         * @return Maximum RTT
         */
        public long getMaxRtt() {
            return maxRtt;
        }

        /**
         * @return Escape window time
         */
        public long getEscapeWindowTime() {
            return escapeWindowTime;
        }

        /**
         * @return RTT benchmark
         */
        public int getAccBenchmarkRtt() {
            return accBenchmarkRtt;
        }

        /**
         * @return RTT benchmark offset
         */
        public int getAccBenchmarkRttDiff() {
            return accBenchmarkRttDiff;
        }

        /**
         * @return Stable measurement time
         */
        public long getStableMeasureTime() {
            return stableMeasureTime;
        }

        /**
         * The sla1 and sla2 getters return either the Gson-set value or the initializer default,
         * for example 40 here when sla1_case1_rtt is absent.
         */
        public long getSla1Case1Rtt() {
            return sla1Case1Rtt;
        }

        public long getSla1Case2Rtt() {
            return sla1Case2Rtt;
        }

        public long getSla1Case3Rtt() {
            return sla1Case3Rtt;
        }

        public long getSla1Case4Rtt() {
            return sla1Case4Rtt;
        }

        public long getSla1Case5Rtt() {
            return sla1Case5Rtt;
        }

        public long getSla2Rtt() {
            return sla2Rtt;
        }

        public long getAccAvgRttException() {
            return accAvgRttException;
        }
    }
}
