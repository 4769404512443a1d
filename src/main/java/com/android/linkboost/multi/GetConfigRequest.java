/*
 * Gson request model with seven public fields serialized under snake_case keys. Each field carries
 * @Expose, so it is still included when Gson is built to exclude fields that lack that annotation.
 * The setters only assign fields. toString prints every field except dataKey.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetConfigRequest {
    /**
   * data_key
   */
  @SerializedName("data_key")
  @Expose
  public String dataKey;
  /**
   * 工作模式
   */
  @SerializedName("mode")
  @Expose
  public int mode;

  /**
   * acc_type
   */
  @SerializedName("acc_type")
  @Expose
  public int accType;

  @SerializedName("sdk_version")
  @Expose
  public String sdkVersion;

  @SerializedName("device_brand")
  @Expose
  public String deviceBrand;

  @SerializedName("device_model")
  @Expose
  public String deviceModel;

  @SerializedName("rom_version")
  @Expose
  public String romVersion;


  public void setDataKey(String dataKey) {
    this.dataKey = dataKey;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setSdkVersion(String sdkVersion) {
    this.sdkVersion = sdkVersion;
  }

  public void setDeviceBrand(String deviceBrand) {
    this.deviceBrand = deviceBrand;
  }

  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
  }

  public void setRomVersion(String romVersion) {
    this.romVersion = romVersion;
  }

  public void setAccType(int accType) {
    this.accType = accType;
  }

  /**
   * dataKey is left out of this string, so printing the object does not show it.
   */
  @Override
  public String toString() {
    return "GetConfigRequest{" +
        "'mode=" + mode +
        ", accType=" + accType +
        ", sdkVersion='" + sdkVersion + '\'' +
        ", deviceBrand='" + deviceBrand + '\'' +
        ", deviceModel='" + deviceModel + '\'' +
        ", romVersion='" + romVersion + '\'' +
        '}';
  }
}
