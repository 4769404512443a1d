/*
 * Gson model holding an acceleration-enabled flag, a multi-operator flag, an expiry time and a
 * nested SLA config. The class has a no-argument constructor, so Gson runs the field initialisers,
 * and mpAccEnable stays true when the JSON omits the key.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MpAccState {

    @SerializedName("mp_acc_enable")
    @Expose
    public boolean mpAccEnable = true;

    @SerializedName("multi_operator_enable")
    @Expose
    public boolean multiOperatorEnable;

    @SerializedName("expire_time")
    @Expose
    public long expireTime;

    @SerializedName("sla_config")
    @Expose
    public EventReportConfig slaConfig;



    public boolean isMpAccEnable() {
        return mpAccEnable;
    }

    public boolean isMultiOperatorEnable() {
      return multiOperatorEnable;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public EventReportConfig getSlaConfig() {
        return slaConfig;
    }
}
