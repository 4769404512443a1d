/*
 * Carries the settings for a measurement run as a chainable builder that can also travel through a
 * Parcel. Fields start at fixed defaults; each setter overwrites one field and returns this, and
 * the getters return the stored values. writeToParcel and the Parcel constructor move the same
 * eleven fields in the same order, so a config rebuilt through CREATOR holds the values that were
 * written.
 */
package com.android.linkboost.multi;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasureConfig implements Parcelable {
    /**
     * Null until setAddr runs; writeString and readString pass null through unchanged.
     */
    private String addr;

    /**
     * These defaults apply to a config built with the no-argument constructor. The Parcel
     * constructor replaces all of them with the written values.
     */
    private int time = 30000;

    private int RTT = 90;

    private int Loss = 5;

    private int Jitter = 15;

    private int quickTime = 10000;

    private int quickRtt = 100;

    private int interval = 1000;

    private int mode = 2;

    private int delayRemindTime = 10000;

    /**
     * Kept as 1 or 0; setStartForeground converts from boolean.
     */
    private int startForeground = 1;

    public MeasureConfig() {

    }

    /**
     * Reads one string, then ten ints, matching writeToParcel. A new field must be added at the
     * same position in both methods, or every later value shifts.
     */
    public MeasureConfig(Parcel in) {
        addr = in.readString();
        time = in.readInt();
        RTT = in.readInt();
        Loss = in.readInt();
        Jitter = in.readInt();
        quickTime = in.readInt();
        quickRtt = in.readInt();
        interval = in.readInt();
        mode = in.readInt();
        delayRemindTime = in.readInt();
        startForeground = in.readInt();
    }

    public static final Creator<MeasureConfig> CREATOR = new Creator<MeasureConfig>() {
        @Override
        public MeasureConfig createFromParcel(Parcel in) {
            return new MeasureConfig(in);
        }

        @Override
        public MeasureConfig[] newArray(int size) {
            return new MeasureConfig[size];
        }
    };

    public MeasureConfig setAddr(String addr) {
        this.addr = addr;
        return this;
    }

    public MeasureConfig setRTT(int RTT) {
        this.RTT = RTT;
        return this;
    }

    public MeasureConfig setLoss(int loss) {
        Loss = loss;
        return this;
    }

    public MeasureConfig setJitter(int jitter) {
        Jitter = jitter;
        return this;
    }

    public MeasureConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public MeasureConfig setTime(int time) {
        this.time = time;
        return this;
    }

    public MeasureConfig setQuickTime(int quickTime) {
        this.quickTime = quickTime;
        return this;
    }

    public MeasureConfig setQuickRtt(int quickRtt) {
        this.quickRtt = quickRtt;
        return this;
    }

    public MeasureConfig setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public MeasureConfig setDelayRemindTime(int delayRemindTime) {
        this.delayRemindTime = delayRemindTime;
        return this;
    }

    public MeasureConfig setStartForeground(boolean startForeground) {
        this.startForeground = startForeground ? 1 : 0;
        return this;
    }

    public int getJitter() {
        return Jitter;
    }

    public int getRTT() {
        return RTT;
    }

    public String getAddr() {
        return addr;
    }

    public int getLoss() {
        return Loss;
    }

    public int getTime() {
        return time;
    }

    public int getQuickTime() {
        return quickTime;
    }

    public int getQuickRtt() {
        return quickRtt;
    }

    public int getInterval() {
        return interval;
    }

    public int getMode() {
        return mode;
    }

    public int getDelayRemindTime() {
        return delayRemindTime;
    }

    /**
     * Returns the stored int, 1 by default, not a boolean.
     */
    public int isStartForeground() {
        return startForeground;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. addr is written first, then the ints in declaration order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addr);
        dest.writeInt(time);
        dest.writeInt(RTT);
        dest.writeInt(Loss);
        dest.writeInt(Jitter);
        dest.writeInt(quickTime);
        dest.writeInt(quickRtt);
        dest.writeInt(interval);
        dest.writeInt(mode);
        dest.writeInt(delayRemindTime);
        dest.writeInt(startForeground);
    }
}
