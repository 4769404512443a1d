/*
 * Carries vendor and sn strings under JSON keys of the same names; Java code can only set them.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("vendor")
    @Expose
    private String vendor;

    @SerializedName("sn")
    @Expose
    private String sn;

    public void setVendor(String vendor){
        this.vendor = vendor;
    }

    public void setSn(String sn){
        this.sn = sn;
    }
}
