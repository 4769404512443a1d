/*
 * Describes one acceleration rule as a mutable value: priority, source and destination CIDR, port
 * ranges, protocol and mode. It can be sent through Android's Parcel mechanism. Setters fill a
 * rule built with the no-argument constructor, and CREATOR rebuilds a rule from a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.android.linkboost.multi;

import android.os.Parcel;
import android.os.Parcelable;

public class AccRule implements Parcelable {
    private int mPriority;

    private String mSrcIPCIDR;

    private String mDstIPCIDR;

    private String mSrcPortRange;

    private String mDstPortRange;

    private String mProto;

    private int mMode;

    /**
     * Leaves the strings null and the ints at 0 until setters run; writeString and readString
     * carry null through a Parcel.
     */
    public AccRule() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: an int, five strings, then an
     * int. Adding or reordering a field in one place without the other shifts every later value.
     */
    public AccRule(Parcel in) {
        mPriority = in.readInt();
        mSrcIPCIDR = in.readString();
        mDstIPCIDR = in.readString();
        mSrcPortRange = in.readString();
        mDstPortRange = in.readString();
        mProto = in.readString();
        mMode = in.readInt();
    }

    /**
     * Used when reading from a Parcel to rebuild rules and arrays of rules; newArray only
     * allocates, leaving each slot null.
     */
    public static final Creator<AccRule> CREATOR = new Creator<AccRule>() {
        @Override
        public AccRule createFromParcel(Parcel in) {
            return new AccRule(in);
        }

        @Override
        public AccRule[] newArray(int size) {
            return new AccRule[size];
        }
    };

    /**
     * A value of 0 means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mPriority);
        parcel.writeString(mSrcIPCIDR);
        parcel.writeString(mDstIPCIDR);
        parcel.writeString(mSrcPortRange);
        parcel.writeString(mDstPortRange);
        parcel.writeString(mProto);
        parcel.writeInt(mMode);
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setSrcIPCIDR(String srcIpCidr) {
        mSrcIPCIDR = srcIpCidr;
    }

    public void setDstIPCIDR(String dstIpCidr) {
        mDstIPCIDR = dstIpCidr;
    }

    public void setSrcPortRange(String srcPortRange) {
        mSrcPortRange = srcPortRange;
    }

    public void setDstPortRange(String dstPortRange) {
        mDstPortRange = dstPortRange;
    }

    public void setProto(String proto) {
        mProto = proto;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getSrcIPCIDR() {
        return mSrcIPCIDR;
    }

    public String getDstIPCIDR() {
        return mDstIPCIDR;
    }

    public String getSrcPortRange() {
        return mSrcPortRange;
    }

    public String getDstPortRange() {
        return mDstPortRange;
    }

    public String getProto() {
        return mProto;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Meant for logging. Unset strings print as null, e.g. mProto='null'.
     */
    @Override
    public String toString() {
        return "AccRule{"
                + "mPriority=" + mPriority
                + ", mSrcIPCIDR='" + mSrcIPCIDR + '\''
                + ", mDstIPCIDR='" + mDstIPCIDR + '\''
                + ", mSrcPortRange='" + mSrcPortRange + '\''
                + ", mDstPortRange='" + mDstPortRange + '\''
                + ", mProto='" + mProto + '\''
                + ", mMode=" + mMode
                + '}';
    }
}
