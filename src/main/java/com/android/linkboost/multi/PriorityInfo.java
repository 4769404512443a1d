/*
 * Gson-mapped holder of one integer priority under the Priority key.
 */
package com.android.linkboost.multi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriorityInfo {
    @SerializedName("Priority")
    @Expose
    public int priority;

    public void setPriority(int priority){
        this.priority = priority;
    }
}
