package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request that MpAccRegister sends to the core's register call.
 */
public class TrtcConfig {
  @SerializedName("uuid")
  @Expose
  public String uuid;

  @SerializedName("data_key")
  @Expose
  public String dataKey;

  /**
   * 代理服务器地址, empty without an AccProxyPlugin
   */
  @SerializedName("trtc_ip")
  @Expose
  public String trtcIp;

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setDataKey(String dataKey) {
    this.dataKey = dataKey;
  }

  public void setTrtcIp(String trtcIp) {
    this.trtcIp = trtcIp;
  }
}
