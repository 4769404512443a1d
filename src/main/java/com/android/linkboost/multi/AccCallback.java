package com.android.linkboost.multi;

import java.util.ArrayList;

/**
 * Callback surface through which acceleration traffic, summary, network state and start results
 * are reported to the app.
 */
public interface AccCallback {
    void onAccDataUpdate(long rx, long tx, ArrayList<PathDetail> pathDetails);

    void onSummaryInfoUpdate(String info);

    void onNetworkStateChanged(int status, boolean netAvailable, String msg);

    void onAccSuccess(ArrayList<String> ipList, String dns, int type);

    void onAccFail(ArrayList<String> ipList, int errorCode);
}
