/*
 * Gson target for the JSON sample that DataProcessor parses. It holds a session record with totals
 * and a map of per-path samples, each with counters, loss, RTT, state, and source and destination
 * addresses. SerializedName fixes the JSON key of each field, so a Java field can be renamed
 * without affecting parsing, but changing a key string breaks it. Fields missing from the JSON
 * keep the Java defaults of zero or null. The toString methods print the fields under their JSON
 * key names for logging.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class DataSimple {
    /**
     * Expose matters only to a Gson built to require it; the plain Gson in DataProcessor reads
     * every field regardless.
     */
    @SerializedName("SessionId")
    @Expose
    public long sessionId;

    @SerializedName("Scheduler")
    @Expose
    public int scheduler;

    @SerializedName("TotalRxBytes")
    @Expose
    public long totalRxBytes;

    @SerializedName("TotalTxBytes")
    @Expose
    public long totalTxBytes;

    /**
     * Gson turns each JSON object key into an Integer key for this map; a key that is not a number
     * makes parsing throw.
     */
    @SerializedName("PathSamples")
    @Expose
    public HashMap<Integer, PathSimple> pathSamples;


    public long getTotalRxBytes() {
        return totalRxBytes;
    }

    public long getTotalTxBytes() {
        return totalTxBytes;
    }

    public HashMap<Integer, PathSimple> getPathSamples() {
        return pathSamples;
    }

    @Override
    public String toString() {
        return "DataSimple{" +
                "SessionId=" + sessionId +
                ", Scheduler=" + scheduler +
                ", TotalRxBytes=" + totalRxBytes +
                ", TotalTxBytes=" + totalTxBytes +
                ", PathSamples=" + pathSamples +
                '}';
    }

    public static class PathSimple {
        /**
         * A missing PathID defaults to 0, which DataProcessor treats as a path to skip.
         */
        @SerializedName("PathID")
        @Expose
        public short pathId;

        @SerializedName("RxPackets")
        @Expose
        public long rxPackets;

        @SerializedName("TxPackets")
        @Expose
        public long txPackets;

        @SerializedName("RxBytes")
        @Expose
        public long rxBytes;

        @SerializedName("TxBytes")
        @Expose
        public long txBytes;

        /**
         * DataProcessor rounds this with ValueUtil.roundToTwoDecimals and multiplies it by 100
         * before passing it on.
         */
        @SerializedName("Lost")
        @Expose
        public float lost;

        @SerializedName("RTT")
        @Expose
        public int rtt;

        @SerializedName("TotalRxBytes")
        @Expose
        public long totalRxBytes;

        @SerializedName("TotalTxBytes")
        @Expose
        public long totalTxBytes;

        @SerializedName("type")
        @Expose
        public String type;

        /**
         * DataProcessor uses the IP of Src to find the path's network type.
         */
        @SerializedName("Src")
        @Expose
        public Addr src;

        @SerializedName("Dst")
        @Expose
        public Addr dst;

        /**
         * DataProcessor skips paths with state -2; a missing State reads as 0, and that path is
         * kept.
         */
        @SerializedName("State")
        @Expose
        public int state;

        public short getPathId() {
            return pathId;
        }

        public long getRxPackets() {
            return rxPackets;
        }

        public long getTxPackets() {
            return txPackets;
        }

        public long getRxBytes() {
            return rxBytes;
        }

        public long getTxBytes() {
            return txBytes;
        }

        public float getLost() {
            return lost;
        }

        public int getRtt() {
            return rtt;
        }

        public long getTotalRxBytes() {
            return totalRxBytes;
        }

        public long getTotalTxBytes() {
            return totalTxBytes;
        }

        public Addr getSrc() {
            return src;
        }

        public int getState() {
            return state;
        }

        @Override
        public String toString() {
            return "PathSimple{" +
                    "PathID=" + pathId +
                    ", RxPackets=" + rxPackets +
                    ", TxPackets=" + txPackets +
                    ", RxBytes=" + rxBytes +
                    ", TxBytes=" + txBytes +
                    ", Lost=" + lost +
                    ", RTT=" + rtt +
                    ", TotalRxBytes=" + totalRxBytes +
                    ", TotalTxBytes=" + totalTxBytes +
                    ", type='" + type + '\'' +
                    ", Src=" + src +
                    ", Dst=" + dst +
                    ", State=" + state +
                    '}';
        }
    }

    /**
     * Endpoint of a path; only the IP has a getter.
     */
    public static class Addr {
        @SerializedName("IP")
        @Expose
        public String ip;

        @SerializedName("Port")
        @Expose
        public int port;

        @SerializedName("Zone")
        @Expose
        public String zone;

        public String getIp() {
            return ip;
        }

        @Override
        public String toString() {
            return "Addr{" +
                    "IP='" + ip + '\'' +
                    ", Port=" + port +
                    ", Zone='" + zone + '\'' +
                    '}';
        }
    }
}
