/*
 * Carries traffic and quality figures for one network path: byte and packet counters, loss, RTT,
 * type and interface name, plus total and peak byte counts. Gson maps each field by its
 * SerializedName key, and Expose marks all twelve fields, so a Gson built to require Expose still
 * includes every one. As a Parcelable it writes and reads the same twelve values in one fixed
 * order, which the Parcel constructor, readFromParcel and writeToParcel must all keep.
 */
package com.android.linkboost.multi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PathDetail implements Parcelable {
    /**
     * 已接收的总字节数
     */
    @SerializedName("rxBytes")
    @Expose
    public long rxBytes;

    /**
     * 已发送的总字节数
     */
    @SerializedName("txBytes")
    @Expose
    public long txBytes;

    /**
     * 丢包率
     */
    @SerializedName("lost")
    @Expose
    public float lost;

    /**
     * 时延
     */
    @SerializedName("RTT")
    @Expose
    public int RTT;

    /**
     * 网络类型
     */
    @SerializedName("type")
    @Expose
    public int type;

    /**
     * 网卡名，如wlan0
     */
    @SerializedName("ifName")
    @Expose
    public String ifName;

    /**
     * 已发送的总包数
     */
    @SerializedName("txPackets")
    @Expose
    public long txPackets;

    /**
     * 已接收的总包数
     */
    @SerializedName("rxPackets")
    @Expose
    public long rxPackets;

    /**
     * As for every field here, the JSON key equals the field name, RTT included.
     */
    @SerializedName("totalRxBytes")
    @Expose
    public long totalRxBytes;

    @SerializedName("totalTxBytes")
    @Expose
    public long totalTxBytes;

    @SerializedName("peakRxBytes")
    @Expose
    public long peakRxBytes;

    @SerializedName("peakTxBytes")
    @Expose
    public long peakTxBytes;

    /**
     * Leaves the counters at 0 and ifName null; writeString and readString carry a null ifName
     * through a parcel.
     */
    public PathDetail() {
    }

    /**
     * Reads in write order, where rxPackets comes before txPackets, unlike the field declarations;
     * reading in declaration order would swap the two packet counts.
     */
    public PathDetail(Parcel in) {
        rxBytes = in.readLong();
        txBytes = in.readLong();
        lost = in.readFloat();
        RTT = in.readInt();
        type = in.readInt();
        ifName = in.readString();
        rxPackets = in.readLong();
        txPackets = in.readLong();
        totalRxBytes = in.readLong();
        totalTxBytes = in.readLong();
        peakRxBytes = in.readLong();
        peakTxBytes = in.readLong();
    }

    /**
     * Parcelable needs this static CREATOR; createFromParcel builds through the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Creator<PathDetail> CREATOR = new Creator<PathDetail>() {
        @Override
        public PathDetail createFromParcel(Parcel in) {
            return new PathDetail(in);
        }

        @Override
        public PathDetail[] newArray(int size) {
            return new PathDetail[size];
        }
    };

    public long getRxBytes() {
        return rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public float getLost() {
        return lost;
    }

    public int getRTT() {
        return RTT;
    }

    public int getType() {
        return type;
    }

    public long getTxPackets() {
        return txPackets;
    }

    public long getRxPackets() {
        return rxPackets;
    }

    public String getIfName() {
        return ifName;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public void setLost(float lost) {
        this.lost = lost;
    }

    public void setRTT(int RTT) {
        this.RTT = RTT;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIfName(String ifName) {
        this.ifName = ifName;
    }

    public void setTxPackets(long txPackets) {
        this.txPackets = txPackets;
    }

    public void setRxPackets(long rxPackets) {
        this.rxPackets = rxPackets;
    }

    public long getTotalRxBytes() {
        return totalRxBytes;
    }

    public void setTotalRxBytes(long totalRxBytes) {
        this.totalRxBytes = totalRxBytes;
    }

    public long getTotalTxBytes() {
        return totalTxBytes;
    }

    public void setTotalTxBytes(long totalTxBytes) {
        this.totalTxBytes = totalTxBytes;
    }

    public long getPeakRxBytes() {
        return peakRxBytes;
    }

    public void setPeakRxBytes(long peakRxBytes) {
        this.peakRxBytes = peakRxBytes;
    }

    public long getPeakTxBytes() {
        return peakTxBytes;
    }

    public void setPeakTxBytes(long peakTxBytes) {
        this.peakTxBytes = peakTxBytes;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Defines the parcel layout: a new field must go at the same position here, in the Parcel
        // constructor and in readFromParcel, or every later value is read shifted.
        dest.writeLong(rxBytes);
        dest.writeLong(txBytes);
        dest.writeFloat(lost);
        dest.writeInt(RTT);
        dest.writeInt(type);
        dest.writeString(ifName);
        dest.writeLong(rxPackets);
        dest.writeLong(txPackets);
        dest.writeLong(totalRxBytes);
        dest.writeLong(totalTxBytes);
        dest.writeLong(peakRxBytes);
        dest.writeLong(peakTxBytes);
    }

    /**
     * Same order as the Parcel constructor, but it fills this existing instance and overwrites
     * every field.
     */
    public void readFromParcel(Parcel in) {
        this.rxBytes = in.readLong();
        this.txBytes = in.readLong();
        this.lost = in.readFloat();
        this.RTT = in.readInt();
        this.type = in.readInt();
        this.ifName = in.readString();
        this.rxPackets = in.readLong();
        this.txPackets = in.readLong();
        totalRxBytes = in.readLong();
        totalTxBytes = in.readLong();
        peakRxBytes = in.readLong();
        peakTxBytes = in.readLong();
    }

    @Override
    public String toString() {
        // Lists all twelve fields and quotes ifName; a null ifName prints as 'null'.
        return "PathDetail{" +
                "rxBytes=" + rxBytes +
                ", txBytes=" + txBytes +
                ", lost=" + lost +
                ", RTT=" + RTT +
                ", type=" + type +
                ", ifName='" + ifName + '\'' +
                ", txPackets=" + txPackets +
                ", rxPackets=" + rxPackets +
                ", totalRxBytes=" + totalRxBytes +
                ", totalTxBytes=" + totalTxBytes +
                ", peakRxBytes=" + peakRxBytes +
                ", peakTxBytes=" + peakTxBytes +
                '}';
    }
}
