/*
 * Gson-mapped record of one network's state: whether it is master, its type, an up or down status
 * and its IP, under capitalised JSON keys. Only isMaster and networkType have getters. status and
 * ip are read through the public fields, and toString prints all four.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetricEvent {
    @SerializedName("IsMaster")
    @Expose
    public boolean isMaster;

    @SerializedName("NetworkType")
    @Expose
    public int networkType;

    @SerializedName("Status")
    @Expose
    public boolean status;

    @SerializedName("IP")
    @Expose
    public String ip;

    public boolean isMaster(){
        return isMaster;
    }

    public int getNetworkType(){
        return networkType;
    }

    @Override
    public String toString() {
        return "MetricEvents{" +
                "IsMaster=" + isMaster +
                ", NetworkType=" + networkType +
                ", IP='" + ip + '\'' +
                ", Status=" + status +
                '}';
    }
}
