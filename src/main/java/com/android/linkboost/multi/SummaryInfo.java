/*
 * Holds one acceleration session summary, which SummaryInfoController fills in field by field and
 * serializes to JSON with Gson. The JSON keys come from @SerializedName, so renaming a Java field
 * does not change the output, while changing an annotation does. DeviceInfo and EventInfo are
 * nested objects in the same JSON. Primitive fields that are never set serialize as 0 or false. A
 * default Gson omits null references, so unset strings and arrays do not appear in the output.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SummaryInfo {
    @SerializedName("startTime")
    @Expose
    private long startTime;
    @SerializedName("endReason")
    @Expose
    private int endReason = Integer.MAX_VALUE;
    @SerializedName("msgs")
    @Expose
    private String[] msgs;
    @SerializedName("pathDetails")
    @Expose
    private PathDetail[] pathDetails;
    /**
     * The JSON key is capitalized, "EventInfo", unlike the other keys; consumers of the report
     * must use that exact spelling.
     */
    @SerializedName("EventInfo")
    @Expose
    private EventInfo[] eventInfo;
    @SerializedName("endTime")
    @Expose
    private long endTime;
    @SerializedName("sdkVersion")
    @Expose
    private String sdkVersion;
    /**
     * The field keeps the "is" prefix while the setter is setAccSuccess; the JSON key is taken
     * from the annotation, "isAccSuccess".
     */
    @SerializedName("isAccSuccess")
    @Expose
    private boolean isAccSuccess;
    @SerializedName("connectId")
    @Expose
    private String connectId;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("events")
    @Expose
    private Integer[] events;
    /**
     * Times here are plain longs with no conversion in this class; callers choose the unit, and 0
     * means the time was never set.
     */
    @SerializedName("connectTime")
    @Expose
    private long connectTime;
    @SerializedName("accFailReason")
    @Expose
    private int accFailReason;
    @SerializedName("accLinks")
    @Expose
    private int accLinks;
    @SerializedName("maxRx")
    @Expose
    private long maxRx;
    @SerializedName("maxTx")
    @Expose
    private long maxTx;
    @SerializedName("occurrentTime")
    @Expose
    private long occurrentTime;
    @SerializedName("accMode")
    @Expose
    private int accMode;
    @SerializedName("accFailDetails")
    @Expose
    private String accFailDetails;
    /**
     * Filled from the detect-address map's toString, so it is a text rendering rather than a
     * nested JSON object.
     */
    @SerializedName("detectIpInfo")
    @Expose
    private String detectIpInfo;
    @SerializedName("publicIp")
    @Expose
    private String publicIp;
    @SerializedName("userMobileDataEnable")
    @Expose
    private boolean userMobileDataEnable;
    /**
     * A new DeviceInfo is built from Build fields on each report; until then this field is null
     * and left out of the JSON.
     */
    @SerializedName("deviceInfo")
    @Expose
    private DeviceInfo deviceInfo;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }


    public void setOccurrentTime(long occurrentTime) {
        this.occurrentTime = occurrentTime;
    }

    public int getEndReason() {
        return endReason;
    }

    public void setEndReason(int endReason) {
        this.endReason = endReason;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }


    public void setAccSuccess(boolean accSuccess) {
        isAccSuccess = accSuccess;
    }

    public String getConnectId() {
        return connectId;
    }

    public void setConnectId(String connectId) {
        this.connectId = connectId;
    }


    public void setEventInfo(EventInfo[] eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void setAccFailReason(int accFailReason) {
        this.accFailReason = accFailReason;
    }

    public void setAccFailDetails(String accFailDetails) {
        this.accFailDetails = accFailDetails;
    }


    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }



    public void setAccLinks(int accLinks) {
        this.accLinks = accLinks;
    }

    public long getMaxRx() {
        return maxRx;
    }

    public void setMaxRx(long maxRx) {
        this.maxRx = maxRx;
    }


    public long getMaxTx() {
        return maxTx;
    }

    public void setMaxTx(long maxTx) {
        this.maxTx = maxTx;
    }


    public void setAccMode(int accMode) {
        this.accMode = accMode;
    }


    public void setDetectIpInfo(String detectIpInfo) {
        this.detectIpInfo = detectIpInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setPathDetails(PathDetail[] pathDetails) {
        this.pathDetails = pathDetails;
    }

    public void setUserMobileDataEnable(boolean userMobileDataEnable) {
        this.userMobileDataEnable = userMobileDataEnable;
    }

    /**
     * Device description serialized with snake_case keys such as "os_version" and "build_model",
     * unlike the camelCase keys of the outer object.
     */
    public static class DeviceInfo {
        @SerializedName("platform")
        @Expose
        public String platform;
        @SerializedName("os_version")
        @Expose
        public String osVersion;
        @SerializedName("build_model")
        @Expose
        public String buildModel;
        @SerializedName("brand")
        @Expose
        public String brand;

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setBuildModel(String buildModel) {
            this.buildModel = buildModel;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }
    }

    /**
     * One buffered event; SummaryInfoController stores up to a bounded number of these and copies
     * them into the summary as an array.
     */
    public static class EventInfo {
        @SerializedName("time")
        @Expose
        public long time = System.currentTimeMillis();

        @SerializedName("event")
        @Expose
        public int event;

        @SerializedName("msg")
        @Expose
        public String msg;


        public void setEvent(int event) {
            this.event = event;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
