/*
 * Holds a parsed access-point response: a registration flag, a token, an IP library string with
 * its expiry value, a status code, and two arrays of endpoint entries. Gson maps each field to the
 * capitalised JSON key in its SerializedName. The nested DetectInfo and PublicInfo types share one
 * set of lower-case keys. Callers read the data through the getters, and nothing in these classes
 * changes it after parsing.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AccessPoint {
    @SerializedName("IsRegistered")
    @Expose
    public boolean isRegistered;

    @SerializedName("Token")
    @Expose
    public String token;

    @SerializedName("IpLibraryExpireTime")
    @Expose
    public long ipLibraryExpireTime;

    @SerializedName("IpLibrary")
    @Expose
    public String ipLibrary;

    /**
     * Either array is null when its key is absent from the JSON. The getters return the array
     * itself, so callers must handle null, and changes made through a returned array alter this
     * object.
     */
    @SerializedName("DetectInfos")
    @Expose
    public DetectInfo[] detectInfos;

    @SerializedName("PublicInfos")
    @Expose
    public PublicInfo[] publicInfos;

    @SerializedName("Code")
    @Expose
    public int code;

    public boolean isRegistered(){
        return this.isRegistered;
    }
    public String getToken(){return this.token;}
    public long getIpLibraryExpireTime(){
        return this.ipLibraryExpireTime;
    }
    public DetectInfo[] getDetectInfos(){
        return this.detectInfos;
    }
    public PublicInfo[] getPublicInfos(){
        return this.publicInfos;
    }
    public int getCode() { return this.code; }
    /**
     * Leaves out token and ipLibrary. Each array element is printed through its own toString, and
     * a missing array prints as "null".
     */
    @Override
    public String toString() {
        return "AccessPoint{" +
                "IsRegistered=" + isRegistered +
                ", IpLibraryExpireTime=" + ipLibraryExpireTime +
                ", DetectInfos=" + Arrays.toString(detectInfos) +
                ", PublicInfos=" + Arrays.toString(publicInfos) +
                ", code=" + code +
                '}';
    }

    public static class DetectInfo {
        @SerializedName("region")
        @Expose
        public String region;
        @SerializedName("az")
        @Expose
        public String az;
        @SerializedName("public_addr")
        @Expose
        public String publicAddr;
        @SerializedName("detect_addr")
        @Expose
        public String detectAddr;
        @SerializedName("cluster_id")
        @Expose
        public String clusterId;
        @SerializedName("weight")
        @Expose
        public int weight;
        /**
         * Starts at -1. Gson builds the object through the implicit no-argument constructor, so an
         * entry whose JSON has no vendor key keeps -1 rather than 0.
         */
        @SerializedName("vendor")
        @Expose
        public int vendor = -1;

        public String getDetectAddr(){
            return this.detectAddr;
        }

        @Override
        public String toString() {
            return "DetectInfo{" +
                    "region='" + region + '\'' +
                    ", az='" + az + '\'' +
                    ", public_addr='" + publicAddr + '\'' +
                    ", detect_addr='" + detectAddr + '\'' +
                    ", cluster_id='" + clusterId + '\'' +
                    ", weight=" + weight +
                    ", vendor=" + vendor +
                    '}';
        }
    }
    /**
     * Carries the same keys as DetectInfo; only the getters differ, exposing the public address
     * and weight instead of the detect address.
     */
    public static class PublicInfo {
        @SerializedName("region")
        @Expose
        public String region;
        @SerializedName("az")
        @Expose
        public String az;
        @SerializedName("public_addr")
        @Expose
        public String publicAddr;
        @SerializedName("detect_addr")
        @Expose
        public String detectAddr;
        @SerializedName("cluster_id")
        @Expose
        public String clusterId;
        @SerializedName("weight")
        @Expose
        public int weight;
        /**
         * A missing key leaves -1 here, as in DetectInfo.
         */
        @SerializedName("vendor")
        @Expose
        public int vendor = -1;

        public String getPublicAddr(){
            return this.publicAddr;
        }

        public int getWeight(){
            return this.weight;
        }

        @Override
        public String toString() {
            return "PublicInfos{" +
                    "region='" + region + '\'' +
                    ", az='" + az + '\'' +
                    ", public_addr='" + publicAddr + '\'' +
                    ", detect_addr='" + detectAddr + '\'' +
                    ", cluster_id='" + clusterId + '\'' +
                    ", weight=" + weight +
                    ", vendor=" + vendor +
                    '}';
        }
    }
}
