/*
 * Declares the callbacks an acceleration session reports through: traffic and per-path figures,
 * summary text, network changes, and start success or failure.
 */
package com.android.linkboost.multi;

import java.util.ArrayList;

public interface AccCallback {
    void onAccDataUpdate(long rx, long tx, ArrayList<PathDetail> pathDetails);

    void onSummaryInfoUpdate(String info);

    void onNetworkStateChanged(int type, boolean available, String ip);

    void onAccSuccess(ArrayList<String> whiteList, String ip, int port);

    void onAccFail(ArrayList<String> whiteList, int errorCode);
}
